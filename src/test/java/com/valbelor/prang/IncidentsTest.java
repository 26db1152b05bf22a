/*
 * Robolectric tests of the incident flow from end to end: recording an incident with photos and a
 * geocoded place, viewing it, emailing its PDF report, deleting it from the view screen or from
 * the list, and saving while offline. A shadow Geocoder returns one fixed Dublin address and fails
 * if it is called on the main thread. driverWithACar signs up, grants fine location and adds one
 * car through CarsTest. startIncident and recordImpact then fill NewIncident, feed a GPS fix and
 * fake camera results, and wait until the back end holds the incident's three images.
 */
package com.valbelor.prang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.parse.ParseTestAccess;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncidentsTest.ShadowSceneGeocoder.class)
public class IncidentsTest {

    /**
     * First address line the geocoder returns; the tests look for it at the start of the location
     * text and in the PDF.
     */
    static final String ADDRESS = "1 Main Street";

    /** The geocoder's answer at the scene of the incident. */
    @Implements(Geocoder.class)
    public static class ShadowSceneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Fails the test if the form geocodes on the UI thread.
            assertNotSame("the geocoder is asked off the main thread", Looper.getMainLooper().getThread(), Thread.currentThread());
            // Whatever the coordinates, the answer is this one address. The saved location then
            // begins "1 Main Street\n Dublin", as the first test checks.
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, ADDRESS);
            address.setLocality("Dublin");
            address.setPostalCode("D01 X2Y3");
            address.setCountryName("Ireland");
            return Collections.singletonList(address);
        }
    }

    static IncidentTable incidents(MainActivity main) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Selecting the tab makes the pager create the fragment's view, which the wait then looks
        // for.
        pager.setCurrentItem(2);
        IncidentTable table = (IncidentTable) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        TestSupport.waitFor("the incidents tab", () -> table.getView() != null);
        return table;
    }

    static void choose(View button, int item) {
        button.performClick();
        // The form's pickers use the support AlertDialog, while the list row menus elsewhere are
        // android.app.AlertDialog, so each helper casts to its own kind.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
    }

    static void takePhoto(NewIncident form, int button, int colour) {
        form.findViewById(button).performClick();
        // Pressing a photo button starts the camera for a result. The test answers with a 64 by 48
        // bitmap of a single colour in the "data" extra, the way a camera thumbnail is returned.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A distinct colour for each kind of photo lets later checks tell them apart; for example,
        // the vehicle photo is red.
        photo.eraseColor(colour);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** Records an Impact at the GPS fix, with the saved car, a comment and one photo of each kind. */
    /** Opens NewIncident from the incidents tab, and picks the saved car and the type. */
    static NewIncident startIncident(MainActivity main, int type) throws Exception {
        incidents(main).getView().findViewById(R.id.addIncidentFAB).performClick();
        NewIncident form = TestSupport.follow(main, NewIncident.class);
        // The car list loads in the background. The driver has exactly one car, the one added by
        // driverWithACar.
        TestSupport.waitFor("the saved cars", () -> form.carList.size() == 1);
        // Item 0 picks that car; type is the index in the incident type list.
        choose(form.findViewById(R.id.carUsed), 0);
        choose(form.findViewById(R.id.incidentType), type);
        return form;
    }

    static NewIncident recordImpact(MainActivity main) throws Exception {
        // Type 0 is Impact, which shows the third-party fields checked next.
        NewIncident form = startIncident(main, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.tpLayoutView).getVisibility());
        TestSupport.type(form, R.id.tpFirstName, "Tom");
        TestSupport.type(form, R.id.tpLastName, "Party");
        TestSupport.type(form, R.id.tpPhone, "0857654321");
        TestSupport.type(form, R.id.tpReg, "99-KY-1");
        TestSupport.type(form, R.id.comments, "Rear-ended at the lights");
        // A fresh GPS fix stamped with the current time. The shadow geocoder turns it into
        // ADDRESS.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.35);
        fix.setLongitude(-6.26);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The address appears in the form only after the background geocode has finished.
        TestSupport.waitFor("the address", () -> form.manualLocation.getText().toString().startsWith(ADDRESS));
        takePhoto(form, R.id.takeVehiclePicture, Color.RED);
        takePhoto(form, R.id.takeLocationPicture, Color.GREEN);
        takePhoto(form, R.id.takeThirdPartyPicture, Color.BLUE);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Waits for three things together: the form has closed, Parse's eventually queue is empty,
        // and the back end holds 3 images, one for each photo kind, keyed by the incident's
        // LocalID.
        TestSupport.waitFor("the save", () -> form.isFinishing() && ParseTestAccess.pendingEventually() == 0
                && Image.getQuery().whereEqualTo("IncidentID", form.localID).count() == 3);
        TestSupport.returnFrom(main, NewIncident.class);
        return form;
    }

    static MainActivity driverWithACar() throws Exception {
        MainActivity main = TestSupport.signUp(TestSupport.newEmail());
        // Permission is granted before NewIncident opens, so the form can register for location
        // updates.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CarsTest.addCar(main, "Family car", "12-D-345");
        return main;
    }

    @Test
    public void aNewIncidentIsRefusedUntilCompleteThenSavedWithItsPhotos() throws Exception {
        MainActivity main = driverWithACar();
        ListView list = incidents(main).listView;
        CarsTest.waitForRows(list, main.getString(R.string.emptyIncidentTable) + " / ");

        incidents(main).getView().findViewById(R.id.addIncidentFAB).performClick();
        // A second NewIncident is built from the intent the button started, so that its controller
        // can be driven through pause, stop and destroy below.
        ActivityController<NewIncident> emptyForm = Robolectric.buildActivity(NewIncident.class,
                TestSupport.started(main, intent -> true)).setup();
        NewIncident empty = emptyForm.get();
        // The date field is filled in with today's date before anything is typed.
        assertEquals(Utils.getCurrentDate(), ((TextView) empty.findViewById(R.id.date)).getText().toString());
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Each missing piece gets its own toast, and the form stays open.
        assertTrue(ShadowToast.showedToast("Select a Car"));
        assertTrue(ShadowToast.showedToast("Select an Incident"));
        assertTrue(ShadowToast.showedToast("Add a comment to the incident"));
        assertFalse(empty.isFinishing());
        empty.finish();
        TestSupport.returnFrom(main, NewIncident.class);
        // The screen's location updates end with it.
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // While the form is alive, exactly one listener is registered; destroying the form must
        // remove it.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        emptyForm.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        NewIncident form = recordImpact(main);
        // The new row shows the car's registration over today's date, with a menu.
        CarsTest.waitForRows(list, "12-D-345 / " + Utils.getCurrentDate() + " +");
        Incident saved = Incident.getQuery().whereEqualTo("LocalID", form.localID).getFirst();
        assertEquals("Impact", saved.getIncType());
        // No road condition is chosen in recordImpact, so "Wet" is the form's default; "Visibility
        // Good" in the PDF check below is likewise a default.
        assertEquals("Wet", saved.getRoadCondition());
        assertTrue(saved.getLocation().startsWith(ADDRESS + "\n Dublin"));
        assertEquals("99-KY-1", saved.getTPReg());
        // One pinned copy is held locally, as well as the copy on the back end.
        assertEquals(1, Incident.getQuery().fromLocalDatastore().whereEqualTo("LocalID", form.localID).count());
    }

    static ViewIncident view(MainActivity main, ListView list) throws Exception {
        // Opens the first row's action list from itemButton, where item 0 is view.
        list.getChildAt(0).findViewById(R.id.itemButton).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        return TestSupport.follow(main, ViewIncident.class);
    }

    @Test
    public void viewEmailThenDeleteAnIncident() throws Exception {
        MainActivity main = driverWithACar();
        String email = ParseUser.getCurrentUser().getEmail();
        String localID = recordImpact(main).localID;
        ListView list = incidents(main).listView;
        CarsTest.waitForRows(list, "12-D-345 / " + Utils.getCurrentDate() + " +");

        ViewIncident view = view(main, list);
        // Photos load in the background into three lists, one per kind, and each should hold the
        // one photo taken.
        TestSupport.waitFor("the photos", () -> view.vehicleImages.size() == 1
                && view.locationImages.size() == 1 && view.thirdPartyImages.size() == 1);
        assertEquals("Impact", view.incType.getText().toString());
        assertEquals("Tom", view.tpFirstName.getText().toString());
        assertTrue(view.location.getText().toString().startsWith(ADDRESS));
        assertEquals(View.VISIBLE, view.findViewById(R.id.thirdPartyTableLayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.locationImagesView).getVisibility());
        // Red is the vehicle photo's colour from recordImpact, so this pixel shows the kinds were
        // not mixed up.
        assertEquals(Color.RED, view.vehicleImages.get(0).getPixel(10, 10));

        GridView vehicles = (GridView) view.findViewById(R.id.vehicleGridView);
        // Clicks the first vehicle photo; ViewImage gets that bitmap and the incident date.
        vehicles.performItemClick(null, 0, 0);
        ViewImage photo = TestSupport.follow(view, ViewImage.class);
        assertEquals(Utils.getCurrentDate(), photo.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) photo.findViewById(R.id.image)).getDrawable());

        // A report that cannot be written is not sent: the user is told.
        File blocked = new File(Environment.getExternalStorageDirectory(), "PrangIncidentReport.pdf");
        blocked.delete();
        assertTrue(blocked.mkdir());
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_email));
        TestSupport.waitFor("the refusal", () -> "Unable to create the pdf. Try again later".equals(ShadowToast.getTextOfLatestToast()));
        // A short pause and then idling let any late step post a started activity, so the loop
        // below also catches a chooser started after the toast.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next = shadowOf(view).getNextStartedActivity(); next != null; next = shadowOf(view).getNextStartedActivity()) {
            assertNotEquals(Intent.ACTION_CHOOSER, next.getAction());
        }
        // The blocking directory is removed so that the next attempt can write the report.
        assertTrue(blocked.delete());

        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_email));
        // The report goes out through a chooser wrapping an ACTION_SEND, with the user's own email
        // as CC and the PDF as the stream.
        Intent send = TestSupport.started(view, intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{email}, send.getStringArrayExtra(Intent.EXTRA_CC));
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("PrangIncidentReport.pdf", pdf.getName());
        // Page 1 holds the incident details, and page 2 holds the third party's.
        PdfReader report = new PdfReader(pdf.getPath());
        String details = new PdfTextExtractor(report).getTextFromPage(1);
        assertTrue(details, details.contains("Car Used 12-D-345"));
        assertTrue(details, details.contains("Address " + ADDRESS));
        assertTrue(details, details.contains("Road Condition Wet"));
        assertTrue(details, details.contains("Visibility Good"));
        assertTrue(details, details.contains("Comments Rear-ended at the lights"));
        assertTrue(new PdfTextExtractor(report).getTextFromPage(2).contains("Registration 99-KY-1"));

        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // The screen closes at once, but the delete finishes later, so the wait polls the back end
        // for the incident and its images.
        assertTrue(view.isFinishing());
        TestSupport.waitFor("the delete", () -> ParseTestAccess.pendingEventually() == 0
                && Incident.getQuery().whereEqualTo("LocalID", localID).count() == 0
                && Image.getQuery().whereEqualTo("IncidentID", localID).count() == 0);
        // The incident is unpinned too, so no local copy remains.
        assertEquals(0, Incident.getQuery().fromLocalDatastore().whereEqualTo("LocalID", localID).count());
        TestSupport.returnFrom(main, ViewIncident.class);
        // Back on the list, the refetch finds nothing and shows the placeholder.
        CarsTest.waitForRows(list, main.getString(R.string.emptyIncidentTable) + " / ");

        // An incident that is no longer stored: delete does nothing, and the screen says so and
        // closes.
        ViewIncident gone = Robolectric.buildActivity(ViewIncident.class, new Intent().putExtra("localID", localID)).setup().get();
        gone.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        TestSupport.waitFor("the refusal", gone::isFinishing);
        assertEquals("Something went wrong. Try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingFromTheListRemovesTheIncidentAndItsPhotos() throws Exception {
        MainActivity main = driverWithACar();
        String localID = recordImpact(main).localID;
        ListView list = incidents(main).listView;
        CarsTest.waitForRows(list, "12-D-345 / " + Utils.getCurrentDate() + " +");
        // A view for row 0 is taken now, while it still shows the incident, so it can be reused
        // after the delete.
        View row = list.getAdapter().getView(0, null, list);
        list.getChildAt(0).findViewById(R.id.more_vert).performClick();
        // Item 1 of the row menu deletes.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        CarsTest.waitForRows(list, main.getString(R.string.emptyIncidentTable) + " / ");
        // The incident's row view, recycled for the placeholder, shows it with no menu.
        View recycled = list.getAdapter().getView(0, row, list);
        assertEquals(main.getString(R.string.emptyIncidentTable), ((TextView) recycled.findViewById(R.id.topLeftText)).getText().toString());
        assertEquals(View.GONE, recycled.findViewById(R.id.more_vert).getVisibility());
        // Deleting from the list also removes the photos from the back end, through
        // ViewIncident.deleteImages in IncidentTable.
        TestSupport.waitFor("the delete", () -> ParseTestAccess.pendingEventually() == 0
                && Incident.getQuery().whereEqualTo("LocalID", localID).count() == 0
                && Image.getQuery().whereEqualTo("IncidentID", localID).count() == 0);
        assertEquals(0, Incident.getQuery().fromLocalDatastore().whereEqualTo("LocalID", localID).count());
    }

    @Test
    public void offlineTheIncidentIsPinnedAndItsPhotosWaitInTheImagesTable() throws Exception {
        MainActivity main = driverWithACar();
        // With no active network the app takes its offline path.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Type 2 is Windscreen, which hides the third-party fields.
        NewIncident form = startIncident(main, 2);
        assertEquals(View.GONE, form.findViewById(R.id.tpLayoutView).getVisibility());
        TestSupport.type(form, R.id.comments, "Stone chip");
        takePhoto(form, R.id.takeVehiclePicture, Color.RED);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.waitFor("the pin", form::isFinishing);
        // Only the local datastore is asked: the incident is pinned there even though nothing
        // could be sent.
        assertEquals("Windscreen", Incident.getQuery().fromLocalDatastore().whereEqualTo("LocalID", form.localID).getFirst().getIncType());

        // The photo waits in the SQLite table behind imageLocalDB, not in Parse.
        imageLocalDB images = new imageLocalDB(main);
        assertEquals(1, images.numberOfRows());
        // The one waiting row carries the incident's LocalID and the vehicleImages type string.
        Image waiting = images.getData(1).get(0);
        assertEquals(form.localID, waiting.getIncidentID());
        assertEquals(main.getString(R.string.vehicleImages), waiting.getImageType());
        // The photo is stored as an encoded blob in imageFile, and decoding it gives back the red
        // bitmap.
        Cursor blob = images.getReadableDatabase().rawQuery("select imageFile from images", null);
        assertTrue(blob.moveToFirst());
        byte[] png = blob.getBlob(0);
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(5, 5));
        // deleteImage gives 0 for an id that has no row and 1 for the stored row, after which the
        // table is empty.
        assertEquals(Integer.valueOf(0), images.deleteImage(2));
        assertEquals(Integer.valueOf(1), images.deleteImage(1));
        assertEquals(0, images.numberOfRows());
    }
}
