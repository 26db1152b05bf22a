/*
 * Binds a list of Incident objects to list rows that show the car and the date, and gives each row
 * a View/Delete dialog that passes the incident's local ID to the IncidentTable fragment. A row
 * whose car text contains the emptyIncidentTable string is treated as a placeholder: its overflow
 * icon is hidden and neither click path opens the dialog. Rows are recycled through a ViewHolder
 * kept as the view's tag. Listeners are therefore set again on every bind, and each one captures
 * the incident of that bind.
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

public class IncidentAdapter extends ArrayAdapter<Incident> {
    private Context mCon;
    /**
     * getCount reads this list instead of asking the superclass, so the size of this list decides
     * how many rows are shown.
     */
    private ArrayList<Incident> mIncidents;
    /**
     * Receives viewIncident and deleteIncidentIntent calls, each with the chosen incident's local
     * ID.
     */
    private IncidentTable mIncidentTableFragment;

    public IncidentAdapter(Context context, int resource, ArrayList<Incident> incidents, IncidentTable incidentTableFragment) {
        super(context, resource, incidents);
        mCon = context;

        mIncidentTableFragment = incidentTableFragment;
        mIncidents = incidents;
    }

    @Override
    public int getCount() {
        return mIncidents.size();
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Incident incident = getItem(position);
        // Declared final so the anonymous click listeners below can reach the row's cached views.
        final ViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Lookup view for data population
            viewHolder = new ViewHolder();
            // attachToRoot is false because the ListView adds the row itself; passing parent still
            // lets the layout's params resolve against it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.incident_item, parent, false);
            viewHolder.topLeft = (TextView) convertView.findViewById(R.id.topLeftText);
            viewHolder.bottomLeft = (TextView) convertView.findViewById(R.id.bottomLeftText);
            viewHolder.moreVert = (ImageButton) convertView.findViewById(R.id.more_vert);
            viewHolder.itemBtn = (Button) convertView.findViewById(R.id.itemButton);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
            // Populate the data into the template view using the data object
            viewHolder.topLeft.setText(incident.getCar());
            viewHolder.bottomLeft.setText(incident.getDate());
            // Placeholder detection is a substring match on the displayed car text. For example, a
            // car text equal to the emptyIncidentTable message hides the overflow icon and leaves
            // no listener set on it in this bind.
            if(viewHolder.topLeft.getText().toString().contains(mCon.getResources().getString(R.string.emptyIncidentTable))) {
                viewHolder.moreVert.setVisibility(View.GONE);
                Log.d("if top left", "no incidents " + viewHolder.topLeft.getText().toString() + "..");
            } else {
                Log.d("if top left", "= incidents" + viewHolder.topLeft.getText().toString() + "..");
                // Visibility has to be set explicitly here, because a recycled row may still be
                // GONE from an earlier placeholder bind.
                viewHolder.moreVert.setVisibility(View.VISIBLE);
                // Add Button Listener to Button Click
                viewHolder.moreVert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is checked again at click time, because the holder may have
                        // been rebound to other data since the listener was attached.
                        if (!viewHolder.topLeft.getText().toString().contains(mCon.getString(R.string.emptyIncidentTable))) {
                            viewHolder.moreVert.setVisibility(View.VISIBLE);
                            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(mCon);
                            builderSingle.setTitle("Incident Actions");
                            // The order of the add calls fixes the indexes the dialog reports: 0
                            // is "View" and 1 is "Delete".
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mCon, android.R.layout.select_dialog_singlechoice);
                            arrayAdapter.add("View");
                            arrayAdapter.add("Delete");
                            builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the tapped position in arrayAdapter, so these cases
                                    // must stay in step with the add order above; any other value
                                    // does nothing.
                                    switch (which) {
                                        case 0:
                                            mIncidentTableFragment.viewIncident(incident.getLocalID());
                                            break;
                                        case 1:
                                            // DELETE INCIDENT REPORT;
                                            Log.d("incident adapter", "delete");
                                            mIncidentTableFragment.deleteIncidentIntent(incident.getLocalID());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            AlertDialog a = builderSingle.create();
                            a.show();
                            // getButton is called after show(), when the dialog's buttons exist,
                            // so the Cancel button can be recoloured.
                            Button bq = a.getButton(DialogInterface.BUTTON_NEGATIVE);
                            bq.setTextColor(ContextCompat.getColor(mCon, R.color.prangOrange));
                        }
                    }
                });
            }
            // Tapping anywhere on the row opens the same action dialog as the overflow icon,
            // behind the same placeholder check.
            // Add Button Listener to Button Click
            viewHolder.itemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("item button", "onClick");
                    // Unlike the overflow icon, this button is never hidden, so this text check is
                    // its only guard against the placeholder row.
                    if (!viewHolder.topLeft.getText().toString().contains(mCon.getString(R.string.emptyIncidentTable))) {
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mCon);
                        builderSingle.setTitle("Incident Actions");
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mCon, android.R.layout.select_dialog_singlechoice);
                        arrayAdapter.add("View");
                        arrayAdapter.add("Delete");
                        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same index mapping as the overflow dialog: 0 opens the incident,
                                // 1 asks the fragment to delete it.
                                switch (which) {
                                    case 0:
                                        mIncidentTableFragment.viewIncident(incident.getLocalID());
                                        break;
                                    case 1:
                                        // DELETE INCIDENT REPORT;
                                        Log.d("incident adapter", "delete");
                                        mIncidentTableFragment.deleteIncidentIntent(incident.getLocalID());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        AlertDialog a = builderSingle.create();
                        a.show();
                        Button bq = a.getButton(DialogInterface.BUTTON_NEGATIVE);
                        bq.setTextColor(ContextCompat.getColor(mCon, R.color.prangOrange));
                    }
                }
            });
        // Return the completed view to render on screen
        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        /**
         * Shows the incident's car, and is also the text that the placeholder checks inspect.
         */
        TextView topLeft;
        /**
         * Shows the incident's date.
         */
        TextView bottomLeft;
        /**
         * Overflow icon, hidden on placeholder rows.
         */
        ImageButton moreVert;
        /**
         * Row-wide button that opens the same action dialog.
         */
        Button itemBtn;
    }
}
