/*
 * Shows one stored incident, looked up on the device by the "localID" intent extra, and fills its
 * text views. It then downloads the incident's photos from the back end into three grids for
 * vehicle, location and third-party images. Both lookups run in the background from onCreate and
 * fill shared lists that the menu actions read later: incDetails, thirdPartyDetails and the three
 * bitmap lists go to the PDF builder, while mIncident and localID drive deletion. Tapping a grid
 * cell opens that bitmap in a full view.
 */
package com.valbelor.prang;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewIncident extends AppCompatActivity {

    /**
     * Each grid gets an ImageAdapter over the matching bitmap list and is redrawn as downloads add
     * to that list.
     */
    GridView vehicleGV, locationGV, thirdPartyGV;
    /**
     * Side of one grid cell in pixels, set by setCellWidth before any adapter is built.
     */
    float cellWidth;
    /**
     * Filled by the image download callbacks in the order downloads finish, not in query order;
     * the grids, the click handlers and the PDF builder all read these same lists.
     */
    List<Bitmap> vehicleImages = new ArrayList<Bitmap>();
    List<Bitmap> locationImages =new ArrayList<Bitmap>();
    List<Bitmap> thirdPartyImages = new ArrayList<Bitmap>();
    /**
     * Each URL is added in the same step as its bitmap, so index i here matches index i in the
     * bitmap list of the same type; vehicle URLs get ".png" appended, the others are stored as
     * returned.
     */
    List<String> vehicleImagesURL = new ArrayList<String>();
    List<String> locationImagesURL = new ArrayList<String>();
    List<String> thirdPartyImagesURL = new ArrayList<String>();
    /**
     * Field order is date, time, car, type, location, road condition, visibility, comments; the
     * PDF builder receives this list as it stands.
     */
    List<String> incDetails = new ArrayList<>();
    /**
     * First name, last name, phone and registration, filled only when the incident type is
     * "Impact"; otherwise it stays empty.
     */
    List<String> thirdPartyDetails = new ArrayList<>();
    /**
     * Null until the local lookup returns; the delete action checks it before acting.
     */
    Incident mIncident;
    /**
     * Read from the launching intent, then matched against LocalID for the incident and against
     * IncidentID for its images.
     */
    String localID;
    TextView date, time, location, comments, vehicleImagesLabel, locationImagesLabel, thirdPartyImagesLabel;
    TextView carUsed, incType, roadCondition, visibility,  tpFirstName, tpLastName, tpPhone, tpReg;
    View vehicleImagesView, locationImagesView, thirdPartyImagesView;
    /**
     * Set to true only for an "Impact" incident.
     */
    boolean isImpact;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists from API 21, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

// let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_incident);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("View Incident");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the adapters below are created, because each one receives cellWidth as a
        // value at construction.
        setCellWidth();

        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        carUsed = (TextView) findViewById(R.id.carUsed);
        incType = (TextView) findViewById(R.id.incidentType);
        roadCondition = (TextView) findViewById(R.id.roadCondition);
        visibility = (TextView) findViewById(R.id.visibility);
        location = (TextView) findViewById(R.id.location);
        comments = (TextView) findViewById(R.id.comments);
        tpFirstName = (TextView) findViewById(R.id.tpFirstName);
        tpLastName = (TextView) findViewById(R.id.tpLastName);
        tpPhone = (TextView) findViewById(R.id.tpPhone);
        tpReg = (TextView) findViewById(R.id.tpReg);

        vehicleImagesLabel = (TextView) findViewById(R.id.vehicleImagesLabel);
        locationImagesLabel = (TextView) findViewById(R.id.locationImagesLabel);
        thirdPartyImagesLabel = (TextView) findViewById(R.id.thirdPartymagesLabel);

        // Labels and image sections stay hidden until the first image of that type arrives, so a
        // type with no photos shows no empty section.
        vehicleImagesLabel.setVisibility(View.GONE);
        locationImagesLabel.setVisibility(View.GONE);
        thirdPartyImagesLabel.setVisibility(View.GONE);

        vehicleImagesView = findViewById(R.id.vehicleImagesView);
        locationImagesView = findViewById(R.id.locationImagesView);
        thirdPartyImagesView = findViewById(R.id.thirdPartymagesView);

        vehicleImagesView.setVisibility(View.GONE);
        locationImagesView.setVisibility(View.GONE);
        thirdPartyImagesView.setVisibility(View.GONE);

        vehicleGV = (GridView) findViewById(R.id.vehicleGridView);
        vehicleGV.setAdapter(new ImageAdapter(this, vehicleImages, cellWidth));

        // Passes the tapped bitmap itself as a parcelable extra, together with the date shown on
        // screen; position indexes vehicleImages directly, so the list and the grid must stay in
        // step.
        vehicleGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Intent viewImageIntent = new Intent(ViewIncident.this, ViewImage.class);
                viewImageIntent.putExtra("bitmapImage", vehicleImages.get(position));
                viewImageIntent.putExtra("incidentDate", date.getText().toString());
                startActivityForResult(viewImageIntent, 123);

            }
        });

        locationGV = (GridView) findViewById(R.id.locationGridView);
        locationGV.setAdapter(new ImageAdapter(this, locationImages, cellWidth));

        // Works like the vehicle grid, reading from locationImages.
        locationGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Intent viewImageIntent = new Intent(ViewIncident.this, ViewImage.class);
                viewImageIntent.putExtra("bitmapImage", locationImages.get(position));
                viewImageIntent.putExtra("incidentDate", date.getText().toString());
                startActivityForResult(viewImageIntent, 123);

            }
        });

        thirdPartyGV = (GridView) findViewById(R.id.thirdPartyGridView);
        thirdPartyGV.setAdapter(new ImageAdapter(this, thirdPartyImages, cellWidth));

        // Works like the vehicle grid, reading from thirdPartyImages.
        thirdPartyGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Intent viewImageIntent = new Intent(ViewIncident.this, ViewImage.class);
                viewImageIntent.putExtra("bitmapImage", thirdPartyImages.get(position));
                viewImageIntent.putExtra("incidentDate", date.getText().toString());
                startActivityForResult(viewImageIntent, 123);

            }
        });

        localID = getIntent().getStringExtra("localID");
        ParseQuery<Incident> incQuery = Incident.getQuery();
        // The incident is read from the device only, so it loads without a connection; only the
        // images below need the network.
        incQuery.fromLocalDatastore();
        incQuery.whereEqualTo("LocalID", localID);
        // Runs asynchronously; mIncident and incDetails stay empty until this returns, so menu
        // actions used before then see no incident. An incident that is not stored is reported
        // and the screen closes.
        incQuery.getFirstInBackground(new GetCallback<Incident>() {
            @Override
            public void done(Incident incident, ParseException e) {
                if (e != null) {
                    Toast.makeText(ViewIncident.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                mIncident = incident;
                date.setText(incident.getDate());
                time.setText(incident.getTime());
                carUsed.setText(incident.getCar());
                incType.setText(incident.getIncType());
                roadCondition.setText(incident.getRoadCondition());
                visibility.setText(incident.getVisibility());

                // if the location is empty then don't add the location.
                if (incident.getLocation().equals("")){
                    // An empty location hides the whole container with id commentsLayout rather
                    // than leaving only the location text blank; getLocation must not return null,
                    // or the equals call above throws.
                    LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.commentsLayout);
                    commentsLayout.setVisibility(View.GONE);
                } else{
                    location.setText(incident.getLocation());
                }
                comments.setText(incident.getComments());

                // Built from the same getters as the views above, so the report matches the
                // screen, except that an empty location still takes its slot here.
                incDetails.add(incident.getDate());
                incDetails.add(incident.getTime());
                incDetails.add(incident.getCar());
                incDetails.add(incident.getIncType());
                incDetails.add(incident.getLocation());
                incDetails.add(incident.getRoadCondition());
                incDetails.add(incident.getVisibility());
                incDetails.add(incident.getComments());


                // Case-sensitive match: a type stored as "impact" would hide the third-party table
                // and leave thirdPartyDetails empty.
                if(incident.getIncType().equals("Impact")) {
                    isImpact = true;
                    tpFirstName.setText(incident.getTPFName());
                    tpLastName.setText(incident.getTPLName());
                    tpPhone.setText(incident.getTPPhone());
                    tpReg.setText(incident.getTPReg());

                    thirdPartyDetails.add(incident.getTPFName());
                    thirdPartyDetails.add(incident.getTPLName());
                    thirdPartyDetails.add(incident.getTPPhone());
                    thirdPartyDetails.add(incident.getTPReg());
                } else{
                    TableLayout thirdPartyLayout = (TableLayout) findViewById(R.id.thirdPartyTableLayout);
                    thirdPartyLayout.setVisibility(View.GONE);
                }
            }
        });

        // Only the photo download depends on this check; with no connection the text still loads
        // and the image sections stay hidden.
        if (Utils.isNetworkAvailable(this)){
            Log.d("has internet", "fetch images");

            ParseQuery<Image> imgQuery = Image.getQuery();
            // Unlike the incident lookup, this queries the back end, matching each Image's
            // IncidentID against the incident's local ID.
            imgQuery.whereEqualTo("IncidentID", localID);
            imgQuery.findInBackground(new FindCallback<Image>() {
                @Override
                public void done(List<Image> list, ParseException e) {
                    if (e != null) {
                        Log.d("fetch images", "Error: " + e.getMessage());
                        return;
                    }

                    // Starts one download per image; each callback adds its own bitmap, so a
                    // failed download leaves out only that photo.
                    for (final Image image : list){
                        final ParseFile imageFile = image.getImage();
                        imageFile.getDataInBackground(new GetDataCallback(){
                            public void done(byte[] data, ParseException e) {
                                if (e != null) {
                                    Log.d("fetch image", "Error: " + e.getMessage());
                                    return;
                                }

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The options are left at their defaults, so the full-size bitmap
                                // is decoded and held in memory.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,options);
                                // The type is compared with string resources, ignoring case; an
                                // image whose type matches none of the three is downloaded but
                                // never shown.
                                if (image.getImageType().equalsIgnoreCase(getResources().getString(R.string.vehicleImages))) {
                                    vehicleImagesLabel.setVisibility(View.VISIBLE);
                                    vehicleImagesView.setVisibility(View.VISIBLE);
                                    vehicleImages.add(bitmap);
                                    vehicleImagesURL.add(imageFile.getUrl() + ".png");
                                    Log.d("veh images", " url" + vehicleImagesURL.get(vehicleImagesURL.size() - 1));
                                    // The adapter was given this list when it was built, so
                                    // invalidateViews is enough to redraw the grid with the new
                                    // cell.
                                    vehicleGV.invalidateViews();
                                } else if (image.getImageType().equalsIgnoreCase(getResources().getString(R.string.locationImages))) {
                                    locationImagesLabel.setVisibility(View.VISIBLE);
                                    locationImagesView.setVisibility(View.VISIBLE);
                                    locationImages.add(bitmap);
                                    locationImagesURL.add(imageFile.getUrl());
                                    locationGV.invalidateViews();
                                } else if (image.getImageType().equalsIgnoreCase(getResources().getString(R.string.thirdPartyImages))) {
                                    thirdPartyImagesLabel.setVisibility(View.VISIBLE);
                                    thirdPartyImagesView.setVisibility(View.VISIBLE);
                                    thirdPartyImages.add(bitmap);
                                    thirdPartyImagesURL.add(imageFile.getUrl());
                                    thirdPartyGV.invalidateViews();
                                }
                            }
                        });
                    }

                }
            });

        }else{
            // With no connection the image lists stay empty, so a PDF built from this screen has
            // no photos.
            Toast.makeText(this, "Connect to the internet to view images", Toast.LENGTH_LONG).show();
            Log.d("No internet", "fetch images");
        }




    }

    private void previewEmail(){

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu show.
        getMenuInflater().inflate(R.menu.view_incident_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete && mIncident != null) {
            // Deletes the incident and its images through the eventual queue, so the deletions are
            // sent once a connection is available and the screen closes without waiting. Before
            // the incident has loaded there is nothing to delete, and the tap does nothing.
            mIncident.deleteEventually();
            deleteImages(localID);
            finish();
        }else if(id == R.id.action_email){

            // Looks up the current user's driver record on the device to put a name and email on
            // the report.
            ParseQuery<Driver> query = Driver.getQuery();
            query.fromLocalDatastore();
            query.whereEqualTo("createdBy", Utils.currentUser());
            query.getFirstInBackground(new GetCallback<Driver>() {
                @Override
                public void done(Driver driver, ParseException e) {
                    if (e == null) {

                        String driverName = driver.getFirstName() + " " + driver.getLastName();
                        String driverEmail = driver.getEmail();
                        IncidentPdf incidentPdf = new IncidentPdf();
                        // Passes the lists as they stand at the tap, so images still downloading
                        // are left out of the PDF, and incDetails is empty if the incident has not
                        // loaded yet.
                        incidentPdf.newPDF(ViewIncident.this,driverName, driverEmail, incDetails, vehicleImages, locationImages, thirdPartyImages, thirdPartyDetails);
                    }else{
                        Log.d("fetch driver", "Error: " + e.getMessage());
                    }
                }
            });


        }else{
            // Up closes the screen instead of navigating to a parent activity.
            switch (item.getItemId()) {
                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    finish();
                    break;
            }
        }
        // Reached for every item, including after finish, so the superclass still sees each
        // selection.
        return super.onOptionsItemSelected(item);
    }

    public void sendIncidentPDF() {



    }

    /**
     * Builds a send intent carrying the report PDF and opens a chooser; the given address goes in
     * CC, while TO holds a single empty string.
     */
    public void sendEmail(String email) {
        final String[] TO = { "" };
        final String[] CC = { email };

        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, CC);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Your subject");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "Email message goes here");

        // The attachment path is fixed at the root of external storage, so this sends whatever
        // file was last written there under that name.
        File root = Environment.getExternalStorageDirectory();
        String pathToMyAttachedFile = "/PrangIncidentReport.pdf";
        File file = new File(root, pathToMyAttachedFile);
        // only send when the report file is there and readable
        if (file.exists() && file.canRead()) {
            Uri uri = Uri.fromFile(file);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                // The screen closes once the chooser starts; if no app can take the intent, the
                // toast shows and the screen stays open.
                finish();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this,
                        "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Marks the incident as deleted instead of removing it: the back-end record is found by
     * LocalID, its LocalID is cleared and its deleted flag set, then it is saved through the
     * eventual queue.
     */
    public void deleteIncident() {
        ParseQuery<Incident> incQuery = Incident.getQuery();
        incQuery.whereEqualTo("LocalID", localID);
        incQuery.getFirstInBackground(new GetCallback<Incident>() {
            @Override
            public void done(Incident incident, ParseException e) {
                if (e != null) {
                    Log.d("fetch incident", "Error: " + e.getMessage());
                    return;
                }
                // Clearing LocalID stops later LocalID queries from matching this record.
                incident.setLocalID("");
                incident.setDeletedFlag();
                incident.saveEventually();
            }
        });

        // Runs without waiting for the lookup above, and finish closes the screen before either
        // query returns.
        deleteImages(localID);

        finish();

    }

    /**
     * Deletes, through the eventual queue, the photos stored on the back end for an incident.
     */
    static void deleteImages(String localID) {
        // Static, so callers need no activity instance; a failed query is only logged, and nothing
        // is deleted.
        ParseQuery<Image> imgQuery = Image.getQuery();
        imgQuery.whereEqualTo("IncidentID", localID);
        imgQuery.findInBackground(new FindCallback<Image>() {
            @Override
            public void done(List<Image> list, ParseException e) {
                if (e != null) {
                    Log.d("fetch images", "Error: " + e.getMessage());
                    return;
                }

                for (Image image : list){
                    // Each delete is queued and sent once a connection is available.
                    image.deleteEventually();
                }
            }
        });
    }



    /**
     * Called once from onCreate and reads the current display size in pixels.
     */
    private void setCellWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();

        display.getSize(point);

        // The raw width is stored only so it can be logged; the next assignment replaces it.
        cellWidth = point.x;
        Log.d("screen", " width" + cellWidth);

        // five cells per row, with room for spacing
        cellWidth = (point.x / 5) - 30;
    }

}
