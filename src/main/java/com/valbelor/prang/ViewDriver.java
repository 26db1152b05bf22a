/*
 * A profile screen for the signed-in driver, filled from the Parse local datastore. Building the
 * view shows a spinner and starts a background sync through Utils, while the pins already stored
 * are shown at once. When the sync ends, pinned cars and incidents are queued for upload, the
 * profile reloads and the host's driverRespond is called. The edit button opens EditDriver for the
 * loaded driver's objectId, and a return with that request code reloads the profile. The host
 * activity must implement DriverCommunicator.
 */
package com.valbelor.prang;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

public class ViewDriver extends Fragment {

    private int page;
    private String title;
    Button  editDriverButton;
    FloatingActionButton fab;
    View fragmentView;
    DriverCommunicator driverCommunicator;
    TextView ec_phone, ec_lastName, ec_firstName, insurer, phone, email;
    TextView ec_phoneLabel, emailLabel, phoneLabel, insurerLabel, ec_firstNameLabel,  ec_lastNameLabel;

    private String objectID;
    ProgressDialog progressDialog;
    String localID;
    private static final int UPDATE_DATA = 123; //Request code used for requesting an activity result

    /**
     * Page and title go in the arguments bundle, which the system keeps when it recreates the
     * fragment; onCreate reads them back under the same keys.
     */
    public static ViewDriver newInstance(int page, String title) {
        ViewDriver fragmentViewDriver = new ViewDriver();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentViewDriver.setArguments(args);
        return fragmentViewDriver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance: without arguments getArguments() is
        // null and this throws. A missing page reads as 0.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(
                R.layout.view_driver, container, false);

        email = (TextView) fragmentView.findViewById(R.id.email);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        // The spinner shows while the sync below runs in the background.
        progressDialog.show();

        // Pinning must come before updateData, which reads only from the local datastore; offline,
        // it skips and the old pins are shown. When it ends, the profile and the host's lists
        // read the datastore again.
        final Context context = getContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Utils.pinAllObjects(context);
                return null;
            }

            // onPostExecute runs on the main thread, so it may touch the dialog and the views.
            @Override
            protected void onPostExecute(Void result) {
                // The upload is queued only after the re-pin, so it works from the freshly pinned
                // copies.
                Utils.savePins(context);
                progressDialog.dismiss();
                updateData();
                driverCommunicator.driverRespond();
            }
        }.execute();

        phone = (TextView) fragmentView.findViewById(R.id.phone);
        insurer = (TextView) fragmentView.findViewById(R.id.insurer);
        ec_firstName = (TextView) fragmentView.findViewById(R.id.ec_fname);
        ec_lastName = (TextView) fragmentView.findViewById(R.id.ec_lname);
        ec_phone = (TextView) fragmentView.findViewById(R.id.ec_phone);

        emailLabel = (TextView) fragmentView.findViewById(R.id.label_Email);
        phoneLabel = (TextView) fragmentView.findViewById(R.id.label_Phone);
        insurerLabel = (TextView) fragmentView.findViewById(R.id.label_Insurer);
        ec_firstNameLabel = (TextView) fragmentView.findViewById(R.id.label_EmergencyFirstName);
        ec_lastNameLabel = (TextView) fragmentView.findViewById(R.id.label_EmergencyLastName);
        ec_phoneLabel = (TextView) fragmentView.findViewById(R.id.label_EmergencyPhone);

        fab = (FloatingActionButton) fragmentView.findViewById(R.id.editDriver);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDriver();
            }
        });

        Log.d("network", "e" + Utils.isNetworkAvailable(getContext()));
        // This first load shows what is already pinned while the sync runs; onPostExecute loads
        // again afterwards.
        updateData();

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that does not implement DriverCommunicator fails here with ClassCastException.
        driverCommunicator = (DriverCommunicator) getActivity();
        Log.d("PArse user", " user" + ParseUser.getCurrentUser());

    }

    private boolean completeDriverInfo() {
        if (phone.getText().toString().equalsIgnoreCase(" ") || insurer.getText().toString().equalsIgnoreCase(" ")
                || ec_firstName.getText().toString().equalsIgnoreCase(" ") || ec_lastName.getText().toString().equalsIgnoreCase(" ") || ec_lastName.getText().toString().equalsIgnoreCase(" ")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("view driver", "on destroyview");
        // Closing the dialog here keeps it from outliving the view when the fragment leaves
        // mid-sync.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("on activity", "request"+ requestCode);

        // Only the request code is checked, so any result, including a cancelled edit, triggers a
        // reload.
        if (requestCode == UPDATE_DATA) {
            Log.d("data set", "changed");
            updateData();
        } else {
            Log.d("data set not changed", "on activity result");

        }
    }

    public void editDriver() {
        Log.d("edit driver", "called");
        Intent editDriverIntent = new Intent(getContext(), EditDriver.class);
        // objectID stays null until updateData has loaded a driver, so an edit opened before that
        // passes null.
        editDriverIntent.putExtra("objectID", objectID);
        startActivityForResult(editDriverIntent, UPDATE_DATA);
    }

    /**
     * Looks up the current user's Driver in the local datastore only, in the background; the
     * callback runs on the main thread and writes the views directly.
     */
    public void updateData() {

        ParseQuery<Driver> query = Driver.getQuery();
        query.fromLocalDatastore();
        query.whereEqualTo("createdBy", Utils.currentUser());
        query.getFirstInBackground(new GetCallback<Driver>() {

            @Override
            public void done(Driver driver, ParseException e) {
                if (e == null) {
                    Log.d("Suceess", "driver first Name: " + driver.getFirstName());
                    // The email is shown as it is; it is the only field never hidden.
                    email.setText(driver.getEmail());
                    phone.setText(driver.getPhone());
                    // A single space, the marker for an unfilled field, hides both value and
                    // label; otherwise both are set visible again, so a field filled after an edit
                    // reappears. The same rule repeats for each field below.
                    if (phone.getText().toString().equals(" ") || phone.getText().equals("")) {
                        Log.d("if phone", "null");
                        phone.setVisibility(View.GONE);
                        phoneLabel.setVisibility(View.GONE);

                    } else {
                        phone.setVisibility(View.VISIBLE);
                        phoneLabel.setVisibility(View.VISIBLE);
                    }
                    insurer.setText(driver.getInsurer());
                    if (insurer.getText().toString().equals(" ") || insurer.getText().equals("")) {
                        insurer.setVisibility(View.GONE);
                        insurerLabel.setVisibility(View.GONE);
                    } else {

                        insurer.setVisibility(View.VISIBLE);
                        insurerLabel.setVisibility(View.VISIBLE);
                    }
                    ec_firstName.setText(driver.getEmergencyFirstName());
                    if (ec_firstName.getText().toString().equals(" ") || ec_firstName.getText().equals("")) {
                        ec_firstName.setVisibility(View.GONE);
                        ec_firstNameLabel.setVisibility(View.GONE);
                    } else {

                        ec_firstName.setVisibility(View.VISIBLE);
                        ec_firstNameLabel.setVisibility(View.VISIBLE);
                    }
                    ec_lastName.setText(driver.getEmergencyLastName());
                    if (ec_lastName.getText().toString().equals(" ") || ec_lastName.getText().equals("")) {
                        ec_lastName.setVisibility(View.GONE);
                        ec_lastNameLabel.setVisibility(View.GONE);
                    } else {
                        ec_lastName.setVisibility(View.VISIBLE);
                        ec_lastNameLabel.setVisibility(View.VISIBLE);

                    }

                    ec_phone.setText(driver.getEmergencyPhone());
                    if (ec_phone.getText().toString().equals(" ") || ec_phone.getText().equals("")) {
                        ec_phone.setVisibility(View.GONE);
                        ec_phoneLabel.setVisibility(View.GONE);
                    } else {
                        ec_phone.setVisibility(View.VISIBLE);
                        ec_phoneLabel.setVisibility(View.VISIBLE);
                    }
                    // Kept for editDriver, which passes it to EditDriver.
                    objectID = driver.getObjectId();
                } else {
                    // On failure, including when no driver is pinned, only a log is written and
                    // the views keep what they showed before.
                    Log.d("fetch driver", "Error: " + e.getMessage());
                }
            }
        });
    }

}
