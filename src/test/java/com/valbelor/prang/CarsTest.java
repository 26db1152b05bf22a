/*
 * Robolectric tests that drive the car screens through the UI against the Parse back end and the
 * local datastore. Helpers find the CarTable tab, read the laid-out rows as text, fill and save
 * the car form, and open a row's menu; IncidentsTest reuses them. Waits poll through
 * TestSupport.waitFor until the background Parse work and the eventually queue have finished. Each
 * step therefore starts only once the previous save or delete is both stored and shown.
 */
package com.valbelor.prang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.parse.ParseTestAccess;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    /**
     * Position 1 of MainActivity's fragment array, which is the same instance the pager shows.
     */
    static CarTable cars(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return (CarTable) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
    }

    /** The rows that the list shows, as "reference / registration", with "+" for a row menu. */
    static List<String> rows(ListView list) {
        // Runs queued main-thread work first, so adapter changes posted by Parse callbacks are in
        // the list before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView makes its row views only after measure and layout, so it is given a fixed,
        // screen-sized area here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // For example, a car row reads "Van / 10-C-999 +". The empty-table placeholder reads
            // its text followed by " / " alone, since its second line is empty and it shows no
            // menu.
            rows.add(((TextView) row.findViewById(R.id.topLeftText)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.bottomLeftText)).getText()
                    + (row.findViewById(R.id.more_vert).getVisibility() == View.VISIBLE ? " +" : ""));
        }
        return rows;
    }

    /** Waits for the list to show these rows, in any order: the datastore keeps none. */
    static void waitForRows(final ListView list, String... expected) throws Exception {
        final List<String> want = new ArrayList<>(Arrays.asList(expected));
        // Both sides are sorted, so the comparison ignores row order.
        Collections.sort(want);
        try {
            TestSupport.waitFor("the rows", () -> {
                List<String> shown = rows(list);
                Collections.sort(shown);
                return shown.equals(want);
            });
        } catch (AssertionError e) {
            // Rethrown with a fresh read of the rows, so that a timeout shows what the screen
            // held.
            throw new AssertionError("expected rows " + want + " but saw " + rows(list));
        }
    }

    static void pickYear(Activity form, int year) {
        form.findViewById(R.id.car_year).performClick();
        // The year field opens a dialog with a NumberPicker, taken as the latest dialog shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(year);
        picker.findViewById(R.id.button1).performClick();
    }

    /** Saves the form and waits until the back end has it and Parse has put its queue away. */
    static void save(final Activity form, Activity main) throws Exception {
        // Saves through the menu item, as a user would.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Both conditions are needed: the form finishing alone does not show that Parse has sent
        // the save.
        TestSupport.waitFor("the save", () -> form.isFinishing() && ParseTestAccess.pendingEventually() == 0);
        TestSupport.returnFrom(main, form.getClass());
    }

    static void addCar(MainActivity main, String reference, String registration) throws Exception {
        // A LocalID is the user and the time to the second: one car a second, as a person adds them.
        Thread.sleep(1000);
        cars(main).getView().findViewById(R.id.addCarFAB).performClick();
        NewCar form = TestSupport.follow(main, NewCar.class);
        TestSupport.type(form, R.id.car_ref, reference);
        TestSupport.type(form, R.id.car_reg, registration);
        TestSupport.type(form, R.id.car_make, "Ford");
        TestSupport.type(form, R.id.car_model, "Focus");
        pickYear(form, 2012);
        save(form, main);
    }

    /** Opens the menu of the row whose first line is this text, and chooses an action. */
    static void chooseFromRowMenu(ListView list, String topLeft, int choice) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (topLeft.equals(((TextView) row.findViewById(R.id.topLeftText)).getText().toString())) {
                row.findViewById(R.id.more_vert).performClick();
                AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
                shadowOf(actions.getListView()).performItemClick(choice);
                return;
            }
        }
        throw new AssertionError("no row " + topLeft);
    }

    static Car onBackEnd(String reference) throws Exception {
        // Asks the back end, not the local datastore, and is narrowed to the current user because
        // other test accounts can use the same reference.
        List<Car> found = Car.getQuery().whereEqualTo("CarReference", reference)
                .whereEqualTo("createdBy", ParseUser.getCurrentUser()).find();
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void addEditAndDeleteCars() throws Exception {
        // Each test signs up a new account, so it starts with no cars.
        MainActivity main = TestSupport.signUp(TestSupport.newEmail());
        final ListView list = cars(main).listView;
        waitForRows(list, main.getString(R.string.emptyCarTable) + " / ");

        cars(main).getView().findViewById(R.id.addCarFAB).performClick();
        NewCar form = TestSupport.follow(main, NewCar.class);
        assertEquals("New Car", form.getSupportActionBar().getTitle());
        TestSupport.type(form, R.id.car_ref, "Family car");
        // Only the reference is filled in, so the save is refused and the form stays open.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Complete all the fields", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        form.finish();
        TestSupport.returnFrom(main, NewCar.class);

        addCar(main, "Family car", "12-D-345");
        addCar(main, "Van", "10-C-999");
        waitForRows(list, "Family car / 12-D-345 +", "Van / 10-C-999 +");
        Car family = onBackEnd("Family car");
        assertEquals("2012", family.getYear());
        assertTrue(family.getLocalID().startsWith(ParseUser.getCurrentUser().getObjectId()));
        // Exactly one pinned copy of the van is held locally.
        assertEquals(1, Car.getQuery().fromLocalDatastore().whereEqualTo("Registration", "10-C-999").count());
        // A row view recycled for another position shows that position's car.
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(((Car) list.getAdapter().getItem(1)).getCarReference(),
                ((TextView) recycled.findViewById(R.id.topLeftText)).getText().toString());

        chooseFromRowMenu(list, "Family car", 0);
        EditCar edit = TestSupport.follow(main, EditCar.class);
        // EditCar loads the stored car in the background, so the test waits for the registration
        // field to be filled before changing the year.
        TestSupport.waitFor("the stored car",
                () -> "12-D-345".equals(((TextView) edit.findViewById(R.id.car_reg)).getText().toString()));
        pickYear(edit, 2016);
        save(edit, main);
        assertEquals("2016", onBackEnd("Family car").getYear());
        waitForRows(list, "Family car / 12-D-345 +", "Van / 10-C-999 +");

        // Kept so that EditCar can be opened for this car again after it has been deleted.
        String vanID = onBackEnd("Van").getLocalID();
        chooseFromRowMenu(list, "Van", 1);
        waitForRows(list, "Family car / 12-D-345 +");
        assertNull(onBackEnd("Van"));
        // The van is gone from the local datastore as well as from the back end.
        assertEquals(0, Car.getQuery().fromLocalDatastore().whereEqualTo("Registration", "10-C-999").count());

        // Editing a car that is no longer stored says so and closes.
        EditCar gone = Robolectric.buildActivity(EditCar.class, new Intent().putExtra("localID", vanID)).setup().get();
        TestSupport.waitFor("the refusal", gone::isFinishing);
        assertEquals("Something went wrong. Try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddButtonStopsAtFourCars() throws Exception {
        MainActivity main = TestSupport.signUp(TestSupport.newEmail());
        for (int i = 1; i <= 4; i++) {
            addCar(main, "Car " + i, "REG " + i);
        }
        waitForRows(cars(main).listView, "Car 1 / REG 1 +", "Car 2 / REG 2 +", "Car 3 / REG 3 +", "Car 4 / REG 4 +");
        cars(main).getView().findViewById(R.id.addCarFAB).performClick();
        // The press after four saved cars is refused with this toast and starts no activity.
        assertEquals("You already have 5 cars", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
