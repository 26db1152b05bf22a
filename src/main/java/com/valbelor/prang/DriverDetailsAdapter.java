/*
 * Adapts a list of Driver records into rows inflated from the incident_item layout, recycling rows
 * through a ViewHolder kept in the view's tag.
 */
package com.valbelor.prang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DriverDetailsAdapter extends ArrayAdapter<Driver> {
    public DriverDetailsAdapter(Context context,ArrayList<Driver> driverDetails) {
        // Passes 0 as the resource because getView inflates its own layout instead of using
        // ArrayAdapter's default row.
        super(context, 0, driverDetails);
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        Driver driver = getItem(position);
        ViewHolder viewHolder;
         if (convertView == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.incident_table, parent, false);
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.incident_item, parent, false);
            viewHolder.topLeft = (TextView) convertView.findViewById(R.id.topLeftText);
            // The holder is stored in the tag, so a recycled row reaches its views without another
            // findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView topLeft;
        TextView topRight;

    }
}
