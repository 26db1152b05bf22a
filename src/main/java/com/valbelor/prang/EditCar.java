/*
 * Lets the user change one saved car, chosen by the localID extra from CarTable. onCreate wires up
 * the fields and loads the car from the local datastore into them, and the year is chosen through
 * a number-picker dialog. Saving checks every field, looks the car up again and writes the cleaned
 * values. It saves them eventually to Parse when Utils reports a network and pins them locally
 * when it does not, then closes the screen. Closing returns to CarTable's onActivityResult, which
 * reloads the list.
 */
package com.valbelor.prang;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Calendar;

    public class EditCar extends AppCompatActivity implements NumberPicker.OnValueChangeListener{

    View view;
    EditText carReference;
    EditText reg;
    EditText make;
    EditText model;
    Button year;
    String localID;
    int currentYear;
    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            // setStatusBarColor exists only from Lollipop on, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
            }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_car);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Edit Car");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // localID must be set before loadCar, whose query filters on it.
        localID = intent.getStringExtra("localID");

        carReference = (EditText) findViewById(R.id.car_ref);
        reg = (EditText) findViewById(R.id.car_reg);
        make = (EditText) findViewById(R.id.car_make);
        model = (EditText) findViewById(R.id.car_model);
        year = (Button) findViewById(R.id.car_year);
        year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearPickerShow();
            }
        });

        loadCar();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Shows the values of the car being edited; NewCar, which has none yet, overrides it.
     */
    void loadCar() {
        // If no car matches, or the lookup fails, the screen says so and closes.
        findCar(new GetCallback<Car>() {
            @Override
            public void done(Car car, ParseException e) {
                // getFirstInBackground reports no match as an exception, so e covers both the
                // empty case and the failing case, and car is only read when one was found.
                if (e != null) {
                    Toast.makeText(EditCar.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                carReference.setText(car.getCarReference());
                reg.setText(car.getReg());
                make.setText(car.getMake());
                model.setText(car.getModel());
                year.setText(car.getYear());
                // currentYear seeds the picker's start value; a stored Year that is not plain
                // digits makes parseInt throw NumberFormatException.
                currentYear = Integer.parseInt(year.getText().toString());
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.edit_car, container, false);
        return view;
    }

    public void saveCar(){
        // Only exactly empty text counts as missing, so a field of spaces passes; a year button
        // still reading Select Year means no year was picked.
        if (carReference.getText().toString().equals("") || reg.getText().toString().equals("") || make.getText().toString().equals("") || model.getText().toString().equals("") || year.getText().toString().equals("Select Year")) {
           Toast.makeText(this, "Complete all the fields", Toast.LENGTH_LONG).show();
        }else{
            updateCar();
        }
    }

    /**
     * Finds the car being edited and stores the new values in it; NewCar overrides it to store
     * them in a new car.
     */
    void updateCar() {
        // The car is looked up again at save time rather than kept from loadCar; on failure a
        // toast shows and the screen stays open with the edits.
        findCar(new GetCallback<Car>() {
            @Override
            public void done(Car car, ParseException e) {
                if (e != null) {
                    Toast.makeText(EditCar.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("get in background", "success");
                storeCar(car);
            }
        });
    }

    /**
     * Looks the car being edited up in the local datastore, by its LocalID.
     */
    void findCar(GetCallback<Car> callback) {
        //Searches the local Data store for car with matching localID
        ParseQuery<Car> carParseQuery = Car.getQuery();
        carParseQuery.whereEqualTo("LocalID", localID);
        Log.d("edit car ", "local id " + localID);
        // Local data store query so user can edit a car when there is no internet.
        carParseQuery.fromLocalDatastore();
        // getFirstInBackground hands at most one car, the first match, to the callback on the main
        // thread.
        carParseQuery.getFirstInBackground(callback);
    }

    void storeCar(final Car car) {
        //Updates the values for the currently saved car
        car.setCarReference(Utils.cleanText(carReference));
        car.setReg(Utils.cleanText(reg));
        car.setMake(Utils.cleanText(make));
        car.setModel(Utils.cleanText(model));
        car.setYear(year.getText().toString());
        // When Utils.isNetworkAvailable is true, saveEventually sends the change to Parse; the
        // screen closes only when the callback reports success and otherwise stays open with a
        // toast.
        if (Utils.isNetworkAvailable(EditCar.this)){
            car.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null){
                    Log.d("save successful", "" + e);
                    finish();
                }else{
                    Log.d("error", "" + e);
                    Toast.makeText(EditCar.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                }
                }
            });
        }else{
            // Otherwise the car is pinned so that fetchCarList, which reads the local datastore,
            // shows the change; the callback closes the screen without looking at e.
            car.pinInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                 finish();
                }
            });
        }
    }

    public void displayCar(String localID){
        ParseQuery<Car> carParseQuery = Car.getQuery();
        carParseQuery.whereEqualTo("LocalID", localID);
        // There is no fromLocalDatastore call here, so unlike findCar this query goes to the Parse
        // server.
        carParseQuery.getFirstInBackground(new GetCallback<Car>() {
            @Override
            public void done(Car car, ParseException e) {
                if (e != null) {
                    Toast.makeText(EditCar.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                carReference.setText(car.getCarReference());
                reg.setText(car.getReg());
                make.setText(car.getMake());
                model.setText(car.getModel());
                year.setText(car.getYear());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Discard and the Up button both close without saving, and Save closes only through
        // storeCar's callback; every path still reaches super.
        if (id == R.id.action_discard) {
            finish();
        }else
        if (id == R.id.action_save) {
            saveCar();
        }else
        //Up button in the toolbar closes the screen
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void yearPickerShow(){
        Log.d("year","picker");
        final Dialog d2 = new Dialog(this);
        d2.setTitle("NumberPicker");
        d2.setContentView(R.layout.year_picker_dialog);
        Button b1 = (Button) d2.findViewById(R.id.button1);
        Button b2 = (Button) d2.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) d2.findViewById(R.id.numberPicker1);
            // Years run from 1960 to the current calendar year, and with wrapping off the wheel
            // stops at both ends.
            np.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
            np.setMinValue(1960);
            np.setWrapSelectorWheel(false);
            np.setOnValueChangedListener(this);
            // Set after the range so the value is clamped into it; a currentYear still 0 because
            // loading has not finished shows 1960.
            np.setValue(currentYear);
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // b1 writes the picked year to the button text, which saveCar checks and
                    // storeCar stores; b2 only closes the dialog.
                    year.setText(String.valueOf(np.getValue()));
                    d2.dismiss();
                }
            });
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d2.dismiss();
                }
            });
            d2.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only logs; the chosen year is read from the picker when b1 is pressed.
        Log.i("value is",""+newVal);
    }
}
