/*
 * Checks the main screen that a newly signed-up driver reaches: the pager's three pages, the tab
 * titles, the icons on the floating buttons, and the emergency-call dialog along with the call its
 * Police row starts. TestSupport.signUp goes through the login screen against the back end and
 * returns the main activity already set up.
 */
package com.valbelor.prang;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void threeTabsAndTheEmergencyCallList() throws Exception {
        MainActivity main = TestSupport.signUp(TestSupport.newEmail());
        assertTrue(main instanceof DriverCommunicator);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof ViewDriver);
        assertTrue(pages.getItem(1) instanceof CarTable);
        assertTrue(pages.getItem(2) instanceof IncidentTable);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals("Profile", tabs.getTabAt(0).getText());
        assertEquals("Incidents", tabs.getTabAt(2).getText());
        // Each tab's floating button draws its placeholder icon.
        assertNotNull(((ImageView) main.findViewById(R.id.editDriver)).getDrawable());
        // The pager keeps one page on each side of the current one by default, so moving to the
        // last page leaves pages 1 and 2 both in place. Idling the main looper lets the pager
        // finish building them, so both buttons can be found.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) main.findViewById(R.id.addCarFAB)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.addIncidentFAB)).getDrawable());

        // This does what a tap on the toolbar's call action does. The dialog it opens is then read
        // back as the latest shown dialog.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_call));
        AlertDialog calls = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = calls.getListView().getAdapter();
        // A new profile has no emergency contact yet: its " " marks are left out.
        assertEquals(2, items.getCount());
        // The test does not fix the order of the rows, so it first finds the Police row. If row 0
        // starts with "Police", police is 0 and Ambulance is at 1 - 0 = 1; otherwise police is 1
        // and Ambulance is at 0.
        int police = items.getItem(0).toString().startsWith("Police") ? 0 : 1;
        assertEquals("Police: 911", items.getItem(police).toString());
        assertEquals("Ambulance: 112", items.getItem(1 - police).toString());

        // The app asks for CALL_PHONE in its manifest, which this host grants.
        shadowOf(calls.getListView()).performItemClick(police);
        // Clicking the Police row starts an ACTION_CALL intent whose data is the number from that
        // row.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:911", call.getDataString());
    }
}
