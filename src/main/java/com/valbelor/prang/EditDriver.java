/*
 * Lets the user edit a stored driver profile. onCreate reads the record id from the launching
 * intent, loads that Driver from the Parse local datastore and fills five text boxes with its
 * insurer, phone and emergency-contact values. Choosing save in the action bar calls saveDriver,
 * which reloads the same record, requires every box to be filled and copies the cleaned text back.
 * It then either queues a server save or pins the record locally, depending on network
 * availability. The activity closes itself once that save or pin reports back, while discard or
 * the up arrow close it without saving.
 */
package com.valbelor.prang;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

public class EditDriver extends AppCompatActivity {
    /**
     * Input boxes bound in onCreate; saveDriver reads them back, so they must be bound before any
     * save can run.
     */
    EditText insurer, phone, ec_phone, ec_first, ec_last;
    View view;

    /**
     * Id of the Driver being edited, taken from the "objectID" intent extra. It stays an empty
     * string when the intent carries no extras, and both the load and the save look the record up
     * by it.
     */
    String objectID = "";

    public static EditDriver newInstance() {
        return new EditDriver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status-bar colour is set only on Lollipop and later, where Window.setStatusBarColor
        // exists, and it needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_driver);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        insurer = (EditText) findViewById(R.id.insurer);
        phone = (EditText) findViewById(R.id.phone);
        ec_first = (EditText) findViewById(R.id.ec_fname);
        ec_last = (EditText) findViewById(R.id.ec_lname);
        ec_phone = (EditText) findViewById(R.id.ec_phone);

        ParseQuery<Driver> driverQuery = Driver.getQuery();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            objectID = extras.getString("objectID");
        }

        // The lookup reads only the on-device datastore, so the Driver must have been pinned
        // earlier; otherwise the callback gets an error and the boxes stay empty.
        driverQuery.fromLocalDatastore();
        driverQuery.getInBackground(objectID ,new GetCallback<Driver>() {
            @Override
            public void done(Driver driver, ParseException e) {
                if (e == null) {
                    // A value of exactly one space marks an empty field, so it is skipped and the
                    // box stays blank instead of showing a space; the same test guards each of the
                    // five fields.
                    if (!driver.getInsurer().equals(" ")) {
                        insurer.setText(driver.getInsurer());
                    }
                    if (!driver.getPhone().equals(" ")) {
                        phone.setText(driver.getPhone());
                    }
                    if (!driver.getEmergencyFirstName().equals(" ")) {
                        ec_first.setText(driver.getEmergencyFirstName());
                    }
                    if (!driver.getEmergencyLastName().equals(" ")) {
                        ec_last.setText(driver.getEmergencyLastName());
                    }
                    if (!driver.getEmergencyPhone().equals(" ")) {
                        ec_phone.setText(driver.getEmergencyPhone());
                    }

                } else {
                    Log.d("w", "" + e);
                }
            }
        });
    }

    /**
     * Saves the edited values asynchronously, so the activity stays open until one of the
     * callbacks below calls finish.
     */
    private void saveDriver() {

        ParseQuery<Driver> driverQuery = Driver.getQuery();
        driverQuery.whereEqualTo("createdBy", Utils.currentUser());
        driverQuery.fromLocalDatastore();
        // The record saved is the one loaded by objectID in onCreate, among the local Drivers
        // created by the current user.
        driverQuery.getInBackground(objectID, new GetCallback<Driver>() {
            @Override
            public void done(final Driver driver, ParseException e) {
                if (e == null) {
                    // All five boxes are required: if any is empty the user gets a toast and
                    // nothing is written, so the record is left as loaded.
                    if (phone.getText().toString().equals("") || insurer.getText().toString().equals("") || ec_first.getText().toString().equals("") || ec_last.getText().toString().equals("") || ec_phone.getText().toString().equals("")) {
                        Log.d("phone", "text" + phone.getText().toString());
                        Toast.makeText(EditDriver.this, "Complete all the fields", Toast.LENGTH_SHORT).show();
                    } else {
                        driver.setPhone("change");
                        Log.d( "new phone", "= " +phone.getText().toString());

                        if (phone.getText().toString().equalsIgnoreCase("")) {
                            driver.setPhone(" ");
                        } else if (!phone.getText().toString().equalsIgnoreCase(" ")) {

                            driver.setPhone(Utils.cleanText(phone));
                            Log.d("phone if", "is true");
                        }
                        // Text of exactly one space leaves the stored insurer unchanged, and any
                        // other text is passed through Utils.cleanText and stored. The two
                        // emergency-name fields and the emergency phone follow the same rule.
                        if (insurer.getText().toString().equalsIgnoreCase("")) {
                            driver.setInsurer(" ");
                        } else if (!insurer.getText().toString().equalsIgnoreCase(" ")) {
                            driver.setInsurer(Utils.cleanText(insurer));
                        }

                        if (ec_first.getText().toString().equalsIgnoreCase("")) {
                            driver.setEmergencyFirstName(" ");
                        } else if (!ec_first.getText().toString().equalsIgnoreCase(" ")) {
                            driver.setEmergencyFirstName(Utils.cleanText(ec_first));
                        }
                        if (ec_last.getText().toString().equalsIgnoreCase("")) {
                            driver.setEmergencyLastName(" ");
                        } else if (!ec_last.getText().toString().equalsIgnoreCase(" ")) {
                            driver.setEmergencyLastName(Utils.cleanText(ec_last));
                        }

                        if (ec_phone.getText().toString().equalsIgnoreCase("")) {
                            driver.setEmergencyPhone(" ");
                        } else if (!ec_phone.getText().toString().equalsIgnoreCase(" ")) {
                            driver.setEmergencyPhone(Utils.cleanText(ec_phone));
                        }


                        // Online, saveEventually queues the save and the screen closes only after
                        // it succeeds; on failure a toast is shown and the form stays open for
                        // another try.
                        if (Utils.isNetworkAvailable(EditDriver.this)) {
                            driver.saveEventually(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Log.d("save eventually", "done");
                                        Log.d("new", "phone " + driver.getPhone());
                                        finish();
                                    } else {
                                        Log.d("error", "" + e);
                                        Toast.makeText(EditDriver.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            // Offline, the changes are only pinned to the local datastore, and the
                            // screen closes whether or not pinning succeeded.
                            driver.pinInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    finish();
                                }
                            });

                        }
                    }
                } else {
                    // Reached when the Driver with objectID is not found among the current user's
                    // local records, or the lookup fails.
                    Toast.makeText(EditDriver.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Discard and the home (up) arrow both close without saving, while save starts the
        // asynchronous save and leaves closing to it. Every path still hands the item to the
        // superclass.
        if (id == R.id.action_discard) {
            finish();

        } else if (id == R.id.action_save) {
            saveDriver();

        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();

                    break;

                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the first Driver the query returns, without the local-datastore restriction used
     * elsewhere, and on success writes a fixed text into the email box looked up under the view
     * field.
     */
    private void showValues() {
        ParseQuery<Driver> driverQuery = Driver.getQuery();
        driverQuery.getFirstInBackground(new GetCallback<Driver>() {
            @Override
            public void done(Driver driver, ParseException e) {
                if (e == null) {
                    EditText email = (EditText) view.findViewById(R.id.email);
                    email.setText("w");
                    Log.d("w", "" + driver.getEmail());

                } else {
                    Log.d("w", "" + e);
                }
            }
        });
    }
}
