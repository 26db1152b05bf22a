package com.valbelor.prang;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Sets Parse up once for the app: the local datastore, the subclasses, and the back end named in
 * the resources.
 */
public class PrangApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The subclasses are registered before Parse.initialize, as Parse requires.
        ParseObject.registerSubclass(Car.class);
        ParseObject.registerSubclass(Driver.class);
        ParseObject.registerSubclass(Incident.class);
        ParseObject.registerSubclass(Image.class);
        // The local datastore must be enabled here for the pins and fromLocalDatastore queries the
        // screens use.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
