/*
 * Records a new incident on one screen and saves it through Parse, with its photos going to Parse
 * or a local SQLite helper. onCreate stamps the date and time and wires the form's dialogs and
 * tabs. It also starts loading the user's saved cars and begins GPS updates if location permission
 * is held; each fix is reverse-geocoded into the location button's text. Three picture buttons
 * share the imageType field with onActivityResult, which routes each camera thumbnail into one of
 * three lists shown in grids. The Save menu item runs saveIncident, which validates the form,
 * saves or pins the incident, and saves each non-empty image list under the same localID. Location
 * updates are removed in onDestroy.
 */
package com.valbelor.prang;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewIncident extends AppCompatActivity{

    private static final int REQUEST_CODE_RESOLVE_ERR = 230;

    EditText comments;

    Button manualLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;
    Location mlocation;

    String roadConditionText;
    String visibilityText;

    TabLayout tabRoadCondition;
    TabLayout tabVisibility;

    /**
     * Side length in pixels handed to the three ImageAdapters; setCellWidth computes it once,
     * before the adapters are created in onCreate.
     */
    float cellWidth;

    Button selectCar;
    Button selectInc;
    TableLayout tpLayoutView;

    TextView date;
    TextView timeLabel;
    TextView time;
    TextView roadConditionLabel;
    TextView visibilityLabel;

    TextView incTypeLabel;
    TextView commentsLabel;
    TextView carUsedLabel;
    TextView locationLabel;
    List<Car> carList = new ArrayList<Car>();

    /**
     * Position in carList of the last car picked from the list dialog; it is not set when a
     * registration is typed in because no cars are loaded.
     */
    int carIndex;

    TextView dateLabel;

    ImageAdapter vehicleAdapter;
    ImageAdapter locationAdapter;
    ImageAdapter thirdPartyAdapter;

    GridView vehicleGV;
    GridView locationGV;
    GridView thirdPartyGV;


    Button takeVPicture;
    Button takeLPicture;
    Button takeTPicture;

    /**
     * One list of captured thumbnails per grid; each list is shared with its ImageAdapter, so
     * adding to it and notifying the adapter shows the new picture.
     */
    List<Bitmap> vehicleImages = new ArrayList<Bitmap>();
    List<Bitmap> locationImages = new ArrayList<Bitmap>();
    List<Bitmap> thirdPartyImages = new ArrayList<Bitmap>();

    EditText tpFirstName;
    EditText tpLastName;
    EditText tpPhone;
    EditText tpReg;

    /**
     * Names the list that the next camera result goes into; a picture button sets it just before
     * takePicture, and onActivityResult reads it, so only the most recent press counts.
     */
    String imageType;
    /**
     * Written to the incident and to every image saved for it, online or local, so they can be
     * matched later; generated once per screen in onCreate.
     */
    String localID;


    String[] incTypes = {"Impact", "Pedestrian Incident", "Windscreen", "Breakdown"};

    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell their own
     * results apart.
     */
    private final int CAM_REQUEST = 131;
    private final int LOCATION_REQUEST = 222;


    @Override
    @TargetApi( Build.VERSION_CODES.M )
    public void onCreate(Bundle savedInstanceState) {
        // From Lollipop the status bar colour can be set directly, which needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_incident);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setTitle("New Incident");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the ImageAdapters are built below, because they take cellWidth as it is
        // at that moment.
        setCellWidth();

        tpLayoutView = (TableLayout) findViewById(R.id.tpLayoutView);

        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        // Date and time are captured when the screen opens, not when the incident is saved;
        // saveIncident copies these labels as they stand.
        date.setText(Utils.getCurrentDate());
        time.setText(Utils.getCurrentTime());

        localID = Utils.getLocalID();


        manualLocation  = (Button) findViewById(R.id.manualLocation);

        // The location button doubles as the location display: both the GPS lookup and manual
        // entry write into its text, which saveIncident stores as the location.
        manualLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offers two sources: GPS updates through configureButton, or a text dialog whose
                // Done writes the typed text into this button; Cancel keeps the current text.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NewIncident.this);
                alertBuilder.setTitle("Location");

                alertBuilder.setPositiveButton("Use GPS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fetches the location manager again before configureButton, which
                        // registers the listener only if location permission is held; without
                        // permission this choice has no visible effect.
                        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        configureButton();
                    }
                });
                alertBuilder.setNegativeButton("Manually enter location", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NewIncident.this);
                        alertBuilder.setTitle("Enter your location");

                        final EditText input = new EditText(NewIncident.this);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        alertBuilder.setView(input);

                        alertBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                manualLocation.setText(input.getText().toString());
                            }
                        });

                        alertBuilder.setNegativeButton("Cancel", null);
                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();

                        // AlertDialog creates its buttons only on show(), so the orange text
                        // colour can only be applied after show and not through the builder.
                        alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.prangOrange));
                        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.prangOrange));
                    }
                });
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();

                alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.prangOrange));
                alertDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.prangOrange));
            }
        });

        // Tab labels matter because saveIncident stores the label of whichever tab is selected.
        tabRoadCondition = (TabLayout) findViewById(R.id.tab_roadCondition);
        tabRoadCondition.addTab(tabRoadCondition.newTab().setText("Wet"));
        tabRoadCondition.addTab(tabRoadCondition.newTab().setText("Dry"));

        tabVisibility = (TabLayout) findViewById(R.id.tab_visibility);
        tabVisibility.addTab(tabVisibility.newTab().setText("Good"));
        tabVisibility.addTab(tabVisibility.newTab().setText("Poor"));

        selectCar = (Button) findViewById(R.id.carUsed);

        selectCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Names are listed in carList order, so the index the list dialog reports maps
                // straight back into carList.
                List<String> carNamesStrings = new ArrayList<String>();


                for (Car car : carList) {

                    carNamesStrings.add(car.getCarReference());

                }

                // getCars fills carList asynchronously, so an empty list means either no saved
                // cars or that the local query has not finished yet; in both cases the user types
                // a registration instead.
                if (carList.size() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(NewIncident.this);
                    builder.setTitle("No Cars Saved. Enter Car Registration");

                    final EditText input = new EditText(NewIncident.this);
                    builder.setView(input);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        selectCar.setText(input.getText().toString());
                    }

                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog carAlertDialog = builder.create();
                    carAlertDialog.show();
                    carAlertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.prangOrange));
                    carAlertDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.prangOrange));

                }

                else {

                    CharSequence[] carNames = carNamesStrings.toArray(new CharSequence[carNamesStrings.size()]);

                    AlertDialog.Builder carBuilder = new AlertDialog.Builder(NewIncident.this);
                    carBuilder.setTitle("Select A Car").setItems(carNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The list shows each car's reference, but the button, and so the
                            // saved incident, gets that car's registration.
                            carIndex = which;
                            // The 'which' argument contains the index position
                            // of the selected item
                            selectCar.setText(carList.get(carIndex).getReg());

                        }
                    });
                    carBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog carDialog = carBuilder.create();
                    carDialog.show();
                    // Only a negative button is added here; tapping a list item picks the car and
                    // closes the dialog.
                    carDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.prangOrange));

                }
            }
        });

        selectInc = (Button) findViewById(R.id.incidentType);
        selectInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final CharSequence[] incTypes = {"Impact", "Pedestrian Incident", "Windscreen", "Breakdown"};


                AlertDialog.Builder incTypeBuilder = new AlertDialog.Builder(NewIncident.this);
                incTypeBuilder.setTitle("Select Incident Type").setItems(incTypes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        selectInc.setText(incTypes[which]);

                        // Third-party details only apply to an Impact; choosing Windscreen, for
                        // example, hides the third-party table, and saveIncident checks those
                        // fields only when the type is Impact.
                        if (!incTypes[which].equals("Impact")) {

                            tpLayoutView.setVisibility(View.GONE);

                        }

                        else {

                            tpLayoutView.setVisibility(View.VISIBLE);

                        }
                    }
                });
                incTypeBuilder.setNegativeButton("Cancel", null);
                AlertDialog incTypeDialog = incTypeBuilder.create();
                incTypeDialog.show();
                incTypeDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.prangOrange));
            }
        });

        // Finds the same view as tabRoadCondition; this listener keeps roadConditionText in step
        // with the chosen tab.
        TabLayout roadConditionTab = (TabLayout) findViewById(R.id.tab_roadCondition);
        roadConditionTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                roadConditionText = tab.getText().toString();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        TabLayout visibilityTab = (TabLayout) findViewById(R.id.tab_visibility);
        visibilityTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                visibilityText = tab.getText().toString();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        comments = (EditText) findViewById(R.id.comments);
        TableLayout incDetails = (TableLayout) findViewById(R.id.incDetails);
        comments.setMaxWidth(incDetails.getWidth()/2);
        manualLocation.setMaxWidth(incDetails.getWidth()/2);
        visibilityTab.setMinimumWidth(incDetails.getWidth());

        // Each adapter wraps its own image list, so onActivityResult only has to add to the list
        // and call notifyDataSetChanged.
        vehicleAdapter = new ImageAdapter(this, vehicleImages, cellWidth);
        locationAdapter = new ImageAdapter(this, locationImages, cellWidth);
        thirdPartyAdapter = new ImageAdapter(this, thirdPartyImages, cellWidth);

        takeVPicture = (Button) findViewById(R.id.takeVehiclePicture);
        takeVPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the target list before launching the camera; the result arrives later in
                // onActivityResult, which routes the image by this value.
                imageType = getResources().getString(R.string.vehicleImages);
                takePicture();
            }
        });
        takeLPicture = (Button) findViewById(R.id.takeLocationPicture);
        takeLPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageType = getResources().getString(R.string.locationImages);
                takePicture();
            }
        });
        takeTPicture = (Button) findViewById(R.id.takeThirdPartyPicture);
        takeTPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageType = getResources().getString(R.string.thirdPartyImages);
                takePicture();
            }
        });

        vehicleGV = (GridView) findViewById(R.id.vehicleGridView);
        vehicleGV.setAdapter(vehicleAdapter);
        locationGV = (GridView) findViewById(R.id.locationGridView);
        locationGV.setAdapter(locationAdapter);
        thirdPartyGV = (GridView) findViewById(R.id.thirdPartyGridView);
        thirdPartyGV.setAdapter(thirdPartyAdapter);

        // Starts the background load of saved cars that the car button's dialog depends on.
        getCars();

        tpFirstName = (EditText) findViewById(R.id.tpFirstName);
        tpLastName = (EditText) findViewById(R.id.tpLastName);
        tpPhone = (EditText) findViewById(R.id.tpPhone);
        tpReg = (EditText) findViewById(R.id.tpReg);
        ///////////////////location///////////////////

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS listener registered in configureButton; each fix starts a reverse-geocode of that
        // position into the location button's text.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                Log.d("latt", " "+location.getLatitude());

                final Geocoder geocoder = new Geocoder(NewIncident.this, Locale.getDefault());



                // The geocoder looks the address up over the network, so it runs off the main
                // thread and the button is set back on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Asks for at most one address for the fix; a null or empty result
                            // leaves the button text unchanged.
                            final List<Address> addresses = geocoder.getFromLocation(
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    // get just a single address
                                    1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (addresses != null && !addresses.isEmpty()) {
                                        // Builds a multi-line text: the first address line, then
                                        // locality, postal code and country, each on its own line.
                                        manualLocation.setText(addresses.get(0).getAddressLine(0));
                                        manualLocation.append("\n " + addresses.get(0).getLocality());
                                        manualLocation.append("\n " + addresses.get(0).getPostalCode());
                                        manualLocation.append("\n " + addresses.get(0).getCountryName());
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // A failed lookup, for example with no network, makes the button
                            // focusable and clickable for manual entry and tells the user GPS
                            // could not be used.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NewIncident.this, "Unable to use GPS", Toast.LENGTH_SHORT).show();
                                    manualLocation.setFocusable(true);
                                    manualLocation.setClickable(true);
                                }
                            });
                        }
                    }
                }).start();
            }




            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            // Called when the gps provider is turned off while updates are registered; the user
            // can open the system location settings or type the location in a second dialog.
            @Override
            public void onProviderDisabled(String provider) {
                Log.d("string", " "+provider);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewIncident.this);

                // set dialog message
                alertDialogBuilder.setMessage("Enable Location Services?");

                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);

                    }
                });


                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AlertDialog.Builder locationAlertDialogBuilder = new AlertDialog.Builder(NewIncident.this);

                                        // set dialog message
                                        locationAlertDialogBuilder.setMessage("Enter your location");


                                        final EditText input = new EditText(NewIncident.this);
                                        // MATCH_PARENT makes the entry field fill the dialog's
                                        // width.
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                LinearLayout.LayoutParams.MATCH_PARENT);
                                        input.setLayoutParams(lp);
                                        locationAlertDialogBuilder.setView(input);



                                        locationAlertDialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                manualLocation.setText(input.getText().toString());

                                            }

                                        });
                                    AlertDialog locationAlertDialog = locationAlertDialogBuilder.create();
                                    locationAlertDialog.show();

                                    locationAlertDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.prangOrange));

                                    }
                    });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                alertDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.prangOrange));
                alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.prangOrange));
            }
        };

        // With fine location already granted, updates start at once; otherwise an explanatory
        // dialog comes first, and only its Yes asks the system, whose answer arrives in
        // onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            configureButton();
        } else {

            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this)
                    .setTitle("Location Permission")
                    .setMessage("Allow Prang to use your location")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(NewIncident.this, new String[]
                                    {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
                        }
                    })
                    .setNegativeButton("No", null);
            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(
                    getResources().getColor(R.color.prangOrange));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case LOCATION_REQUEST: {

                // An empty grantResults means the request was interrupted; only an explicit grant
                // starts location updates, and a denial leaves the location to be typed in.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    configureButton();
                }
                return;
            }

        }
    }

    /**
     * Only registers for updates when fine or coarse location is already granted. It is reached
     * from onCreate, after the permission result and from the location button's GPS choice.
     */
    private void configureButton() {
        Log.d("configure", "button");
        // first check for permissions
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){


            // Uses the gps provider, with at most one update every 5000 ms and only after at least
            // 10 metres of movement; onDestroy removes the listener.
            locationManager.requestLocationUpdates("gps", 5000, 10, locationListener);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera capture adds nothing to any list.
        if(resultCode != RESULT_CANCELED) {
            if(requestCode == CAM_REQUEST) {
                // Without an output file, the camera app returns a small thumbnail Bitmap in the
                // data extra, which goes into the grid and is saved later.
                Bitmap image = (Bitmap) data.getExtras().get("data");
                // Compares imageType with the vehicle and location names; any other value,
                // including the third-party name, falls through to the third-party list.
                if (imageType.equalsIgnoreCase(getResources().getString(R.string.vehicleImages))) {
                    Log.d("vehicle", "images");
                    vehicleImages.add(image);
                    vehicleAdapter.notifyDataSetChanged();
                }
                else if (imageType.equalsIgnoreCase(getResources().getString(R.string.locationImages))) {
                    Log.d("location", "images");
                    locationImages.add(image);
                    locationAdapter.notifyDataSetChanged();
                }
                else {
                    Log.d("third party", "images");
                    thirdPartyImages.add(image);
                    thirdPartyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates end with the screen.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    public void takePicture() {
        Log.d("takepicture", "f");
        // The request code lets onActivityResult recognise the result of this capture.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAM_REQUEST);
    }

    /**
     * Reads the current user's cars from the local datastore only, with no network query; the
     * callback appends them to carList, which starts empty and is filled by this single call from
     * onCreate.
     */
    public void getCars() {

        ParseQuery<Car> query = Car.getQuery();
        query.whereEqualTo("createdBy", Utils.currentUser());
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<Car>() {
            public void done(List<Car> carArray, ParseException e) {
                // On error carList stays empty, so the car button falls back to a typed
                // registration.
                if (e == null) {
                    for (Car car : carArray) {

                        carList.add(car);

                    }

                } else {
                    Log.d("get cars", "Error: " + e.getMessage());
                }
            }
        });


    }

    /**
     * Builds an Incident from the form and saves it only if every check passes; the Save menu item
     * calls it.
     */
    public void saveIncident() {

        // Every check runs even after one fails, so the user may see several toasts in a row, and
        // nothing is saved unless all checks pass.
        boolean validated = true;

        final Incident newIncident = new Incident();

        newIncident.setDate(date.getText().toString());
        newIncident.setTime(time.getText().toString());

        // If the button text still reads Select Car, in any letter case, nothing was chosen or
        // typed.
        if (selectCar.getText().toString().equalsIgnoreCase("Select Car")) {
            Toast.makeText(this, "Select a Car", Toast.LENGTH_SHORT).show();
            validated = false;
        }
        else {
            newIncident.setCar(selectCar.getText().toString());
        }

        if (selectInc.getText().toString().equalsIgnoreCase("Select Type")) {
            Toast.makeText(this, "Select an Incident", Toast.LENGTH_SHORT).show();
            validated = false;
        }
        else {
            newIncident.setIncType(selectInc.getText().toString());
        }

        newIncident.setLocation(manualLocation.getText().toString());
        // Reads the selected tab's label directly, not the listener fields, giving Wet or Dry and
        // Good or Poor.
        newIncident.setRoadCondition((tabRoadCondition.getTabAt(tabRoadCondition.getSelectedTabPosition())).getText().toString());
        newIncident.setVisibility((tabVisibility.getTabAt(tabVisibility.getSelectedTabPosition())).getText().toString());

        // Comments are required; Utils.validText decides what counts as valid and Utils.cleanText
        // produces the stored form.
        if (Utils.validText(comments.getText().toString())) {
            newIncident.setComments(Utils.cleanText(comments));
        }
        else {
            Toast.makeText(this, "Add a comment to the incident", Toast.LENGTH_SHORT).show();
            validated = false;
        }

        // Exact, case-sensitive match on Impact, the same text the type dialog writes; all four
        // third-party fields must be non-empty.
        if (selectInc.getText().toString().equals("Impact")) {
            if (tpFirstName.getText().toString().equalsIgnoreCase("") || tpLastName.getText().toString().equalsIgnoreCase("") || tpPhone.getText().toString().equalsIgnoreCase("") || tpReg.getText().toString().equalsIgnoreCase("")) {
                validated = false;
                Toast.makeText(this, "Complete all third party details", Toast.LENGTH_SHORT).show();
            }
            else {
                newIncident.setTPFName(Utils.cleanText(tpFirstName));
                newIncident.setTPLName(Utils.cleanText(tpLastName));
                newIncident.setTPPhone(Utils.cleanText(tpPhone));
                newIncident.setTPReg(Utils.cleanText(tpReg));
            }
        }

        newIncident.setCreatedBy(ParseUser.getCurrentUser());

        // Links this incident to the images saved below under the same identifier.
        newIncident.setLocalID(localID);

        // With a network, the incident is queued with saveEventually and pinned once that
        // completes. Without one, it is only pinned locally. Either way the screen closes in the
        // callback, unless the save fails.
        if (validated) {

            if (Utils.isNetworkAvailable(this)) {
                newIncident.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // On failure the screen stays open with a toast so the user can try again,
                        // and the incident is not pinned.
                        if (e != null) {
                            Toast.makeText(NewIncident.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // Pinning keeps a local copy after the queued save; a pin failure is
                            // only logged, and the screen still closes.
                            newIncident.pin();
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        NewIncident.this.finish();
                    }
                });
            } else {

                newIncident.pinInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        NewIncident.this.finish();
                    }
                });
            }

            // Images are saved as soon as the incident save has started, without waiting for its
            // callback, so they may still be uploading when the screen finishes; the shared
            // localID ties them to the incident.
            if (vehicleImages.size() != 0) {
                saveImages(vehicleImages, getResources().getString(R.string.vehicleImages));
            }

            if (locationImages.size() != 0) {
                saveImages(locationImages, getResources().getString(R.string.locationImages));

            }

            if (thirdPartyImages.size() != 0) {
                saveImages(thirdPartyImages, getResources().getString(R.string.thirdPartyImages));
            }
        }
    }

    public void saveImagesLocally(List<Bitmap> imageList, String imageType) {
        Log.d("save images locally", imageType);

        // Stores the bitmaps through the local SQLite helper under this incident's localID and the
        // list's type name.
        imageLocalDB sqliteHelper = new imageLocalDB(this);
        sqliteHelper.insertImages(localID, imageList, imageType);

    }


    public void saveImagesOnline(List<Bitmap> imageList, String imageType) {

        // Each bitmap becomes its own Image object: it is encoded as PNG into a byte array,
        // wrapped in a ParseFile named image, and tagged with the type and localID.
        for (Bitmap imageBitMap : imageList) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            imageBitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageByte = stream.toByteArray();

            final Image image = new Image();
            image.setImageType(imageType);
            image.setIncidentID(localID);
            ParseFile imageFile = new ParseFile("image", imageByte);
            image.setImage(imageFile);

            // Each save runs on its own in the background; a failure is only logged, and that
            // image is not retried here.
            image.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e==null) {

                        Log.d("image ", "saved");

                    }
                    else {
                        Log.d("failed to save", "image");
                    }
                }
            });
        }
    }

    /**
     * Chooses a destination for one list of images: Parse when online, the local database
     * otherwise.
     */
    public void saveImages(List<Bitmap> imageList, String imageType) {

        // Network availability is checked once per list at call time; if the connection drops
        // between lists, later lists go to the local database.
        if (Utils.isNetworkAvailable(this)) {
            saveImagesOnline(imageList, imageType);
        } else {
            saveImagesLocally(imageList, imageType);
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Discard and home close the screen without saving; Save closes it only when
        // saveIncident's save callback runs, and never if validation fails; super is called for
        // every item.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_discard) {
            finish();
        }

        if (id == R.id.action_save) {
            saveIncident();
        }
        else {

            switch (item.getItemId()) {

                case android.R.id.home:
                    finish();
                    break;

            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void setCellWidth() {


        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // The full width is logged and then replaced by one fifth of the screen width minus 30
        // pixels, using integer division; for example, a 1080 px screen gives 1080/5 = 216, minus
        // 30 = 186.
        cellWidth = size.x;
        Log.d("screen", " width"+cellWidth);

        cellWidth = (size.x/5) - 30;


    }







}
