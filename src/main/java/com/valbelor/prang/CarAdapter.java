/*
 * Turns the fragment's car list into rows that show a reference line, a registration line and a
 * menu button. Each row is inflated once and then recycled through a ViewHolder stored in the
 * view's tag. The menu button opens a dialog whose Edit and Delete choices call back into the
 * CarTable fragment with the car's LocalID. A placeholder row, recognised by the emptyCarTable
 * text, gets no menu. The list passed in is the fragment's own listItems, so changes made there
 * and changes made through the adapter land in one list.
 */
package com.valbelor.prang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends ArrayAdapter<Car>{
    private CarTable mCarTableFragment;
    private Context mCon;
    /**
     * Package-visible flag; while it is true, getCount reports zero rows whatever the list holds.
     */
    boolean mEmptyTable;
    private List<Car> mCars;

    public CarAdapter(Context context, int textViewResourceId,ArrayList<Car> cars, CarTable carTableFragment) {
        //I need the context for dialog boxes
         super(context, textViewResourceId, cars);
          mCon = context;
          mCarTableFragment = carTableFragment;
          // mCars is the same list handed to super, which ArrayAdapter keeps as its backing list,
          // so add and clear on the adapter change what getCount counts here.
          mCars = cars;

    }

    @Override
    public int getCount() {
        if (mEmptyTable) {
            return 0;
        }
        else {
            return mCars.size();
        }
    }

    public void setCommInterface(CarCommunicator carCommunicator){
    }

    /**
     * A row view is built once and recycled; its text and click listener are bound to this
     * position's car on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // car is final, so the dialog listeners built below capture the car of this binding rather
        // than whatever a recycled row shows later.
        final Car car = getItem(position);

        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.car_item, parent, false);
            viewHolder.topLeft = (TextView) convertView.findViewById(R.id.topLeftText);
            viewHolder.bottomLeft = (TextView) convertView.findViewById(R.id.bottomLeftText);
            viewHolder.itemBtn = (Button) convertView.findViewById(R.id.itemButton);
            viewHolder.moreVert = (ImageButton) convertView.findViewById(R.id.more_vert);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
            viewHolder.topLeft.setText(car.getCarReference());
            viewHolder.bottomLeft.setText(car.getReg());
            // The empty-table placeholder built by CarTable carries only that string as its
            // reference, so matching on the shown text is how the row knows no real car stands
            // behind it.
            if (viewHolder.topLeft.getText().toString().contains(mCon.getString(R.string.emptyCarTable))){
                Log.d("car adapter", "top left empty table");
                viewHolder.moreVert.setVisibility(View.GONE);
            }else{
                viewHolder.moreVert.setVisibility(View.VISIBLE);
                // A fresh listener replaces the recycled row's old one on every bind, so the
                // dialog always acts on the car at this position.
                viewHolder.moreVert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    //Shows a dialog with the actions for this car
                    public void onClick(View v) {
                        Log.d("more vert", "click");
                        // The text is read again at tap time, so a row whose binding has since
                        // changed to the placeholder does not open the dialog.
                        if (!viewHolder.topLeft.getText().toString().contains(mCon.getString(R.string.emptyCarTable))) {
                            viewHolder.moreVert.setVisibility(View.VISIBLE);
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(mCon);
                            builderSingle.setTitle("Car Actions");
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mCon, android.R.layout.select_dialog_singlechoice);
                            arrayAdapter.add("Edit");
                            arrayAdapter.add("Delete");
                            builderSingle.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builderSingle.setAdapter(arrayAdapter,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the index in arrayAdapter, so 0 and 1
                                            // follow the order in which Edit and Delete were
                                            // added; reordering those add calls swaps the actions.
                                            switch (which) {
                                                case 0:
                                                    //EDIT
                                                    // Editing goes through the fragment, which starts
                                                    // EditCar with a result code so the table refreshes
                                                    // afterwards.
                                                    mCarTableFragment.editCar(car.getLocalID());
                                                    break;
                                                case 1:
                                                    //DELETE
                                                    mCarTableFragment.deleteCar(car.getLocalID());
                                                    break;

                                            }
                                        }
                                    });
                            AlertDialog a = builderSingle.create();
                            a.show();
                            // getButton only returns the button after show(), so the colour must
                            // be set after it.
                            Button bq = a.getButton(DialogInterface.BUTTON_NEGATIVE);
                            bq.setTextColor(ContextCompat.getColor(mCon, R.color.prangOrange));

                        }
                    }

                });
            }

        return convertView;
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView topLeft;
        TextView bottomLeft;
        Button itemBtn;
        ImageButton moreVert;
    }
}
