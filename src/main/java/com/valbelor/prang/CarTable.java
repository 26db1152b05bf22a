/*
 * Shows, as a list fragment, the cars in the Parse local datastore whose createdBy is
 * Utils.currentUser(). onCreateView inflates the layout and starts a reload, and onActivityCreated
 * then builds the CarAdapter over listItems. The reload's callback fills that adapter, so the
 * adapter must exist by the time the background query returns. Add and edit open NewCar or EditCar
 * for a result, and onActivityResult reloads on the shared request code. Deleting removes the car
 * on the server eventually, unpins it locally and reloads.
 */
package com.valbelor.prang;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class CarTable extends ListFragment implements CarCommunicator{

    ListView listView;
    CarAdapter adapter;
    /**
     * Backing list shared with CarAdapter; after a reload that finds no cars it holds one
     * placeholder, so its size is then 1.
     */
    ArrayList<Car> listItems = new ArrayList<>();
    /**
     * Request code read from the refreshCarTable integer resource; addCar uses it and
     * editCarIntent reads the same resource, so onActivityResult matches both screens.
     */
    private static int UPDATE_DATA;
    Car carArray[];

    public static CarTable newInstance(int num, String title){
        CarTable fragmentCarTable = new CarTable();
        Bundle args = new Bundle();
        args.putInt("someInt", num);
        args.putString("someTitle", title);
        fragmentCarTable.setArguments(args);
        return fragmentCarTable;
    }

    CarCommunicator carCommunicator;
    SwipeDetector swipeDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the container check, so the request code is set even when no view is built.
        UPDATE_DATA = getContext().getResources().getInteger(R.integer.refreshCarTable);
        if (container == null) {
            // With no parent container there is nothing to attach to, so no view is made and no
            // reload starts.
            return null;
        }
        View view = inflater.inflate(R.layout.car_table, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        FloatingActionButton addCarButton = (FloatingActionButton) view.findViewById(R.id.addCarFAB);
        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size counts rows, so with three cars adding is allowed and with four it is
                // not; with no cars, the placeholder counts as one.
                if (listItems.size() < 4) {
                    addCar();
                }else {
                    Toast testToast = Toast.makeText(getContext(), "You already have 5 cars", Toast.LENGTH_LONG);
                    testToast.show();
                }
            }
        });
        fetchCarList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {

            }
        });

        return view;
    }


    public void itemClicked(int position) {
        Toast clickToast = Toast.makeText(this.getContext(), "TV Selected", Toast.LENGTH_SHORT);
        clickToast.show();
        Log.d("car table", "Item click" +  position);

    }

    //gets the list of cars for the table adapter and adds them to the adapter
    void fetchCarList(){
        // The adapter is cleared when the query returns, so the reload replaces rows instead of
        // adding to them, even when two reloads overlap.
            ParseQuery<Car> query = Car.getQuery();
            query.fromLocalDatastore();
            query.whereEqualTo("createdBy", Utils.currentUser());


            //gets the current user's cars from the local datastore
            query.findInBackground(new FindCallback<Car>() {

                public void done(List<Car> carList, ParseException e) {
                    if (e == null) {
                        adapter.clear();
                        for (Car car: carList) {
                            Log.d("Car ", "Name: " + car.getCarReference());
                            adapter.add(car);
                        }
                        // An empty result gets one unsaved Car that holds only the emptyCarTable
                        // text as its reference and has no LocalID; CarAdapter hides the menu for
                        // it.
                        if(carList.size() == 0){
                            Car newCar = new Car();
                            newCar.setCarReference(getString(R.string.emptyCarTable));
                            adapter.add(newCar);
                        }
                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();
                    } else {
                        Log.d("fetch car list", "Error: " + e.getMessage());
                    }
                }
            });
        }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Using the custom car adapter created in CarAdapter
        adapter = new CarAdapter(getActivity(), listView.getId(), listItems, this);
        setListAdapter(adapter);
        // Each setOnItemClickListener replaces the one before, so of the listeners set in this
        // fragment only the swipe listener at the end stays active.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getActivity(),"Clicked at position = " + position,Toast.LENGTH_SHORT).show();
            }
        });

        swipeDetector = new SwipeDetector();
        // The detector sees the raw touches first; the click handler below then asks it whether
        // the gesture was a swipe and in which direction, and only logs the answer.
        listView.setOnTouchListener(swipeDetector);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if(swipeDetector.swipeDetected()){
                    if (swipeDetector.getAction()== SwipeDetector.Action.RL){
                        Log.d("swipe", "RL");
                    }else{Log.d("swipe", "Other");};
                }
            }
        };
        listView.setOnItemClickListener(listener);

    }

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any result for this request code reloads, including a cancel, so a screen that just
        // finishes still refreshes the table.
        if(requestCode == UPDATE_DATA){
            fetchCarList();
            Log.d("data set", "changed");
        }
    }

    public void deleteCarIntent(final String localID){
        Log.d("before delete", "list size" + listItems.size());
        // Every car whose LocalID matches gets its own delete request; TextUtils.equals compares
        // without throwing on nulls.
        for (final Car car : listItems) {
            if (TextUtils.equals(car.getLocalID(), localID)) {
                // deleteEventually queues the server delete, and the local copy is dropped only in
                // the callback, after that delete has finished.
                car.deleteEventually(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Toast.makeText(getContext(), "The Car can't be deleted at this time", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // unpin removes the car from the local datastore, which fetchCarList
                            // reads, so the reload no longer returns it; if unpin throws, the list
                            // is left as it was.
                            car.unpin();
                            listItems.remove(car);
                            adapter.notifyDataSetChanged();
                            listView.invalidateViews();
                            fetchCarList();
                            Log.d("after delete", "list size" + listItems.size());
                        } catch (ParseException e1) {
                            Toast.makeText(getContext(), "The Car can't be deleted at this time", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public  void addCar(){
        Intent newCarIntent = new Intent(getContext(), NewCar.class);
        startActivityForResult(newCarIntent, UPDATE_DATA);
    }

    /**
     * The LocalID extra is how EditCar finds the car in the local datastore.
     */
    public void editCarIntent(String localID){
        Intent editCarIntent = new Intent(getContext(), EditCar.class);
        editCarIntent.putExtra("localID", localID);
        startActivityForResult(editCarIntent, getResources().getInteger(R.integer.refreshCarTable));
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void editCar(String localID) {
        editCarIntent(localID);
    }

    @Override
    public void deleteCar(String localID) {
        deleteCarIntent(localID);
    }
}
