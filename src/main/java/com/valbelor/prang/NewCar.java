package com.valbelor.prang;

import android.os.Bundle;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Adds a car through EditCar's form; the new car gets its LocalID and the current user.
 */
public class NewCar extends EditCar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after EditCar's onCreate so this title stands; the tests check for "New Car".
        getSupportActionBar().setTitle("New Car");
    }

    /**
     * A new car has nothing stored to load.
     */
    @Override
    void loadCar() {
    }

    @Override
    void updateCar() {
        final Car car = new Car();
        car.setLocalID(Utils.getLocalID());
        car.setCreatedBy(Utils.currentUser());
        // Pinned first, so the car stays in the local datastore once saveEventually has sent it.
        car.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                storeCar(car);
            }
        });
    }
}
