/*
 * Hosts the three tabs in a ViewPager linked to a TabLayout, and handles the toolbar menu. The
 * fragments are built once in onCreate and served by index from a FragmentPagerAdapter, whose
 * titles come from a matching array. As DriverCommunicator, it is told when the profile has synced
 * and makes each attached car or incident list fetch again. The menu either logs out to
 * LoginActivity or offers the emergency numbers to call.
 */
package com.valbelor.prang;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the profile, cars and incidents tabs, with log out and the emergency call list
 * in its menu.
 */
public class MainActivity extends AppCompatActivity implements DriverCommunicator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Positions 0 to 2 must line up with titles below. The tests reach the cars and incidents
        // fragments through getItem(1) and getItem(2).
        final Fragment[] tabs = {ViewDriver.newInstance(0, "Profile"), CarTable.newInstance(1, "Cars"),
                IncidentTable.newInstance(2, "Incidents")};
        final String[] titles = {"Profile", "Cars", "Incidents"};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same instance every time, so getItem hands back the fragment the
                // pager shows.
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /**
     * The profile tab has synced the local datastore with the back end: the open lists read it
     * again.
     */
    @Override
    public void driverRespond() {
        // getFragments holds only the fragments the manager has at this moment; a tab not yet
        // created is not asked to fetch.
        for (Fragment tab : getSupportFragmentManager().getFragments()) {
            if (tab instanceof CarTable) {
                ((CarTable) tab).fetchCarList();
            } else if (tab instanceof IncidentTable) {
                ((IncidentTable) tab).fetchIncidentList();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // Logging out comes before starting LoginActivity, whose onCreate would otherwise find
            // a current user and return straight here.
            Utils.logout();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (id == R.id.action_call) {
            showCallList();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the emergency numbers; picking one calls it.
     */
    private void showCallList() {
        // The two lists stay in step: names holds the label shown, such as "key: number", and
        // numbers holds the value dialled.
        final List<String> numbers = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> contact : new Utils().getCallList().entrySet()) {
            names.add(contact.getKey() + ": " + contact.getValue());
            numbers.add(contact.getValue());
        }
        new AlertDialog.Builder(this)
                .setTitle("Emergency Call")
                .setItems(names.toArray(new CharSequence[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into names, and so the same index into
                        // numbers.
                        Utils.makeCall(MainActivity.this, numbers.get(which));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
