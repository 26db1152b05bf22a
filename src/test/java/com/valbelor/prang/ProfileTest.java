/*
 * Tests the first pager page, the driver's profile: what it shows for a new driver, that edits
 * made in EditDriver reach the back end and survive a logout and a fresh login, and that
 * EditDriver saves the driver named by its "objectID" extra. The helpers find the profile page's
 * view and poll until a TextView shows the expected text, because values arrive from back-end
 * calls on other threads.
 */
package com.valbelor.prang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Returns the view of the pager's first page, the profile.
     */
    private static View profile(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    /**
     * Polls through TestSupport.waitFor, which idles the main looper between checks and fails
     * after 30 seconds. The view's text is read again on each check.
     */
    private static void waitForText(final View view, final int id, final String text) throws Exception {
        TestSupport.waitFor(text, () -> text.equals(((TextView) view.findViewById(id)).getText().toString()));
    }

    @Test
    public void theProfileShowsTheEmailAndHidesFieldsWithNoValue() throws Exception {
        String email = TestSupport.newEmail();
        View profile = profile(TestSupport.signUp(email));
        // The email appears only after the driver has loaded, so the test waits for it before
        // checking visibility.
        waitForText(profile, R.id.email, email);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.email).getVisibility());
        // Sign-up stores these fields as a single space, and that counts as no value: both the
        // field and its label are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.phone).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.label_Phone).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.label_EmergencyPhone).getVisibility());
    }

    @Test
    public void editingTheProfileSavesItToTheBackEnd() throws Exception {
        String email = TestSupport.newEmail();
        MainActivity main = TestSupport.signUp(email);
        waitForText(profile(main), R.id.email, email);

        // The edit button starts EditDriver. follow waits for that intent and builds the activity
        // from it.
        profile(main).findViewById(R.id.editDriver).performClick();
        final EditDriver edit = TestSupport.follow(main, EditDriver.class);
        TestSupport.type(edit, R.id.phone, "0871234567");
        TestSupport.type(edit, R.id.insurer, "Acme Insurance");
        TestSupport.type(edit, R.id.ec_fname, "Bob");
        TestSupport.type(edit, R.id.ec_lname, "Contact");
        // The emergency phone is still empty, so this first save is refused with a toast and the
        // screen stays open.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.waitFor("the refusal", () -> "Complete all the fields".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        TestSupport.type(edit, R.id.ec_phone, "0861111111");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // With every field filled, the save finishes the activity.
        TestSupport.waitFor("the save", () -> edit.isFinishing());
        // Hands RESULT_CANCELED back to the main screen for the EditDriver it started for a
        // result, so its onActivityResult runs.
        TestSupport.returnFrom(main, EditDriver.class);
        waitForText(profile(main), R.id.insurer, "Acme Insurance");
        assertEquals(View.VISIBLE, profile(main).findViewById(R.id.label_EmergencyPhone).getVisibility());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_call));
        ListAdapter calls = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // Now that an emergency contact is set, the call list grows from two rows to three. The
        // contact row reads "first last: phone".
        assertEquals(3, calls.getCount());
        assertTrue(Arrays.asList(calls.getItem(0), calls.getItem(1), calls.getItem(2)).contains("Bob Contact: 0861111111"));

        // Logging out empties the local datastore: the profile and the cars come back from the
        // back end, in a sync that runs off the main thread behind a spinner.
        CarsTest.addCar(main, "Family car", "12-D-345");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        LoginActivity login = TestSupport.follow(main, LoginActivity.class);
        TestSupport.type(login, R.id.email, email);
        TestSupport.type(login, R.id.password, TestSupport.PASSWORD);
        login.findViewById(R.id.logIn).performClick();
        // The paused executor is installed after the login click but before the new main screen is
        // built. An AsyncTask that screen starts therefore waits in the queue, and the test can
        // see the spinner showing before runAll lets the task run.
        PausedExecutorService sync = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sync);
        MainActivity second = TestSupport.follow(login, MainActivity.class);
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        sync.runAll();
        View again = profile(second);
        waitForText(again, R.id.phone, "0871234567");
        waitForText(again, R.id.ec_phone, "0861111111");
        // Waits for the car that was added before logout to come back in the car list.
        CarsTest.waitForRows(CarsTest.cars(second).listView, "Family car / 12-D-345 +");
        // Once the sync has run, the spinner is no longer showing.
        assertFalse(spinner.isShowing());
    }

    /**
     * Opens EditDriver for a second Driver, chosen by its id. The save has to change that record,
     * not the signed-up user's own driver.
     */
    @Test
    public void theDriverThatIsEditedIsTheOneSaved() throws Exception {
        MainActivity main = TestSupport.signUp(TestSupport.newEmail());
        waitForText(profile(main), R.id.email, ParseUser.getCurrentUser().getEmail());
        Driver other = new Driver();
        other.setUser(ParseUser.getCurrentUser());
        // The empty fields are set to a single space, the way sign-up writes them.
        other.setPhone(" ");
        other.setInsurer(" ");
        other.setEmergencyFirstName(" ");
        other.setEmergencyLastName(" ");
        other.setEmergencyPhone(" ");
        // The record is saved to the back end and pinned to the local datastore, so it exists in
        // both places before EditDriver opens it.
        other.save();
        other.pin();

        // Builds the screen directly, passing the other driver's id in the "objectID" extra.
        EditDriver edit = Robolectric.buildActivity(EditDriver.class, new Intent().putExtra("objectID", other.getObjectId())).setup().get();
        TestSupport.type(edit, R.id.phone, "0870000000");
        TestSupport.type(edit, R.id.insurer, "Other Insurance");
        TestSupport.type(edit, R.id.ec_fname, "Eve");
        TestSupport.type(edit, R.id.ec_lname, "Other");
        TestSupport.type(edit, R.id.ec_phone, "0860000000");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.waitFor("the save", edit::isFinishing);
        // Reads the record again by id and checks that the new insurer reached it.
        assertEquals("Other Insurance", Driver.getQuery().get(other.getObjectId()).getInsurer());
    }
}
