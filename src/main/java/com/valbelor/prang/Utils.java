/*
 * Static helpers shared by the app's screens: reading text fields, account actions on the Parse
 * current user, phone and email intents, date and time strings, and keeping the Parse local
 * datastore in step with the server. The sync has two halves: pinAllObjects blocks while it drops
 * every local pin and re-pins the signed-in user's driver, cars and incidents not marked deleted,
 * so it must run off the main thread. savePins then queues each pinned car and incident for upload
 * with saveEventually. Screens that read with fromLocalDatastore see only what the last
 * pinAllObjects stored, and only getCallList and shouldAskStoragePermission need an instance.
 */
package com.valbelor.prang;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public final class Utils {


    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    Boolean canGetLocation;

    // flag for GPS status
    Boolean isGPSEnabled;

    // flag for network status
    Boolean isNetworkEnabled;

    double latitude; // latitude
    double longitude; // longitude

    // Declaring a Location Manager
    protected LocationManager locationManager;


    // Location
    Location location; // location


    /**
     * Only the exact empty string fails; a string of spaces passes, and so does null, since
     * "".equals(null) is false.
     */
    public static boolean validText(String str) {
        if (!"".equals(str)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns null when no one is signed in, and the query helpers below then filter createdBy on
     * null.
     */
    public static ParseUser currentUser() {
        return ParseUser.getCurrentUser();
    }

    /**
     * Only leading and trailing whitespace is removed; a null text throws NullPointerException.
     */
    public static String cleanText(String text) {
        return text.trim();
    }

    public static String cleanText(EditText text) {
        return text.getText().toString().trim();
    }

    public static void logout() {
        // The log out ends before this returns, so a sign-in screen opened next sees no user; the
        // unpin runs in the background and is not awaited.
        ParseUser.logOut();
        ParseObject.unpinAllInBackground();
    }

    public static void forgotPassword(final Context context, final String email) {
        // The user is told whether the reset request went through.
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                Toast.makeText(context, e == null ? "A reset link is on its way to " + email : e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * ACTION_CALL dials at once, with no confirm screen. The permission is checked for this app's
     * own package before the intent is sent.
     */
    public static void makeCall(Context context, String number) {
        Log.d("utils make", "call");

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        PackageManager pm = context.getPackageManager();
        // Without the permission the call is skipped silently, with only a log line.
        int hasPerm = pm.checkPermission(Manifest.permission.CALL_PHONE, context.getPackageName());
        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            Log.d("granted", "denied");
        } else {
            Log.d("granted", "access");
            context.startActivity(callIntent);
        }

    }

    /**
     * True only when a default network exists and reports connected; getActiveNetworkInfo returns
     * null with no network, and the first test catches that before the second call.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static void isnetWork() {

    }

    /**
     * Formats the current moment in the device's default time zone and locale as
     * day/month/four-digit year. Each call builds its own SimpleDateFormat, so no formatter is
     * shared across threads.
     */
    public static String getCurrentDate() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df;
        String formattedDate;
        System.out.println("Current time => " + c.getTime());

        df = new SimpleDateFormat("dd/MM/yyyy");
        formattedDate = df.format(c.getTime());
        return formattedDate;

    }

    /**
     * Hours are 24-hour and zero-padded: 9:05 in the evening gives "21:05".
     */
    public static String getCurrentTime() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df;
        String formattedTime;
        System.out.println("Current time => " + c.getTime());

        df = new SimpleDateFormat("HH:mm");
        formattedTime = df.format(c.getTime());
        return formattedTime;
    }

    /**
     * The ID is the user's objectId followed directly by the current time down to the second, so
     * two calls in the same second give the same ID. The pattern puts an AM/PM marker after a
     * 24-hour hour: 14:05:09 ends in "14:05.09.PM" in an English locale. A signed-in user is
     * needed, since currentUser() is dereferenced.
     */
    public static String getLocalID() {
        String localID;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm.ss.a");
        localID = currentUser().getObjectId() + df.format(c.getTime());
        Log.d(" local id", " " + localID);
        return localID;

    }

    /**
     * Builds a name-to-number map: two fixed services plus the pinned driver's emergency contact.
     * getFirst blocks on the local datastore. A contact with first name A and last name B is keyed
     * "A B". HashMap keeps no order, so a caller listing the map sees entries in hash order.
     */
    public HashMap<String, String> getCallList() {
        HashMap<String, String> contactList = new HashMap<String, String>();
        contactList.put("Police", "911");
        contactList.put("Ambulance", "112");
        ParseQuery<Driver> contactQuery = Driver.getQuery();
        contactQuery.fromLocalDatastore();
        try {
            Driver driver = contactQuery.getFirst();
            // When no Driver is pinned the exception is swallowed, and a phone of " " marks a
            // contact not given yet: either way only the two fixed entries are returned. Keys are
            // display names, so an emergency contact named "Police" would replace that entry.
            if (!driver.getEmergencyPhone().equals(" ")) {
                contactList.put(driver.getEmergencyFirstName() + " " + driver.getEmergencyLastName(), driver.getEmergencyPhone());
            }
        } catch (ParseException e) {

        }


        return contactList;

    }

    /**
     * Opens an app chooser for a plain-text message whose only To entry is empty, with the given
     * address as CC, the driver's name as subject and an empty body, attaching
     * PrangIncidentReport.pdf from the root of external storage.
     */
    public static void sendEmail(Context mContext, String driverName, String email) {
        String[] TO = {""};
        String[] CC = {email};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        // setType clears the mailto data set just above, so apps are matched on the text/plain
        // type alone.
        emailIntent.setType("text/plain");


        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, driverName);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        File root = Environment.getExternalStorageDirectory();
        String pathToMyAttachedFile = "/PrangIncidentReport.pdf";
        File file = new File(root, pathToMyAttachedFile);
        // With no readable report the method returns before any chooser opens, and the user sees
        // no message.
        if (!file.exists() || !file.canRead()) {
            return;
        }
        Uri uri = Uri.fromFile(file);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            mContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext,
                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True on API 23 and above, the levels where storage permission is granted at run time rather
     * than at install.
     */
    public boolean shouldAskStoragePermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offline, nothing changes and the current pins stay. unpinAll runs first; if it throws, the
     * three pin steps are skipped. Each pin step catches its own errors, so a failure in one does
     * not stop the next. Every call here blocks on the network.
     */
    public static void pinAllObjects(Context context) {
        if (isNetworkAvailable(context)) {
            try {
                ParseObject.unpinAll();
                pinDriver();
                pinCars();
                pinIncidents();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static void pinDriver() {
        ParseQuery<Driver> query = Driver.getQuery();
        query.whereEqualTo("createdBy", currentUser());
        try {
            // getFirst throws when the user has no Driver; that is logged and no driver is pinned.
            Driver driver = query.getFirst();
            driver.pin();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static void pinCars() {
        ParseQuery<Car> query = Car.getQuery();
        query.whereEqualTo("createdBy", currentUser());
        try {
            List<Car> list = query.find();
            for (final Car car : list) {
                // Each car is pinned in its own try, so one failed pin does not stop the rest.
                try {
                    car.pin();
                    Log.d("try car", "pin");
                } catch (ParseException e1) {
                    Log.d("catch car", "pin");
                    e1.printStackTrace();
                }
            }
        } catch (ParseException e) {
            Log.d("catch car", "pin");
            e.printStackTrace();
        }
    }

    public static void pinIncidents() {
        ParseQuery<Incident> query = Incident.getQuery();
        query.whereEqualTo("createdBy", currentUser());
        // Matches incidents whose deleted field is false or absent.
        query.whereNotEqualTo("deleted", true);
        try {
            List<Incident> list = query.find();
            for (final Incident incident : list) {
                try {
                    incident.pin();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static void savePins(Context context) {
        // Offline, nothing is queued; the pinned objects wait for the next call.
        if (isNetworkAvailable(context)) {
            saveCarPins();
            saveIncidentPins();
        }
    }

    public static void saveCarPins() {
        ParseQuery<Car> query = Car.getQuery();
        query.whereEqualTo("createdBy", currentUser());
        // fromPin reads objects held under the default pin, which pinAllObjects fills.
        query.fromPin();
        query.findInBackground(new FindCallback<Car>() {
            @Override
            public void done(List<Car> list, ParseException e) {
                // On a query error there is no list, and nothing is saved.
                if (e != null) {
                    Log.d("save car pins", "Error: " + e.getMessage());
                    return;
                }
                for (Car car : list) {
                    // saveEventually queues the save and retries it once a connection is
                    // available, so the loop does not wait on the network.
                    car.saveEventually();
                }
            }
        });
    }

    public static void saveIncidentPins() {
        ParseQuery<Incident> query = Incident.getQuery();
        query.whereEqualTo("createdBy", currentUser());
        query.fromPin();
        query.findInBackground(new FindCallback<Incident>() {
            @Override
            public void done(List<Incident> list, ParseException e) {
                if (e != null) {
                    Log.d("save incident pins", "Error: " + e.getMessage());
                    return;
                }
                for (Incident incident : list) {
                    incident.saveEventually();
                }
            }
        });
    }

    /**
     * Can be called from any thread; the toast itself always shows on the main thread.
     */
    public static void showPDFErrorMessage(final Context mContext) {
        // The PDF is made on a worker thread, so the toast is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "Unable to create the pdf. Try again later", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
