/*
 * Shows the signed-in user's incidents in a list fragment and keeps that list in step with the
 * local datastore. onCreateView wires the add button to NewIncident. onActivityCreated binds
 * IncidentAdapter over listItems and runs the first fetch. Each return from NewIncident or
 * ViewIncident under UPDATE_DATA fetches again. Rows call back through IncidentCommunicator to
 * view or delete an incident, and a successful delete unpins the incident and fetches again.
 * MainActivity also calls fetchIncidentList from outside when the profile tab has synced.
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
import android.widget.ListView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's incidents from the local datastore and handles adding, viewing and
 * deleting them.
 */
public class IncidentTable extends ListFragment implements IncidentCommunicator {

    /**
     * Set in onCreateView and read in onActivityCreated for its id; the tests also read it
     * directly to inspect the rows.
     */
    ListView listView;
    IncidentAdapter adapter;
    /**
     * Handed to IncidentAdapter in onActivityCreated; deleteIncidentIntent looks up incidents in
     * it by LocalID.
     */
    ArrayList<Incident> listItems = new ArrayList<>();
    /**
     * One request code serves both NewIncident and ViewIncident, so onActivityResult needs no
     * other case.
     */
    private static final int UPDATE_DATA = 124;

    /**
     * Stores num and title in the arguments under "someInt" and "someTitle"; MainActivity makes
     * this tab with 2 and "Incidents".
     */
    public static IncidentTable newInstance(int num, String title) {
        IncidentTable fragmentIncidentTable = new IncidentTable();
        Bundle args = new Bundle();
        args.putInt("someInt", num);
        args.putString("someTitle", title);
        fragmentIncidentTable.setArguments(args);
        return fragmentIncidentTable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.incident_table, container, false);
        // android.R.id.list is the id that ListFragment looks for, so this layout's ListView
        // becomes the fragment's list.
        listView = (ListView) view.findViewById(android.R.id.list);
        FloatingActionButton addIncidentButton = (FloatingActionButton) view.findViewById(R.id.addIncidentFAB);
        addIncidentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), NewIncident.class), UPDATE_DATA);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs listView from onCreateView, so it runs after it. The fragment itself is passed as
        // the IncidentCommunicator that rows call back.
        adapter = new IncidentAdapter(getActivity(), listView.getId(), listItems, this);
        setListAdapter(adapter);
        fetchIncidentList();
    }

    //gets the current user's incidents from the local datastore and adds them to the adapter
    void fetchIncidentList() {
        // The query reads only incidents pinned on this device whose createdBy is the current
        // user; the network is not asked.
        ParseQuery<Incident> query = Incident.getQuery();
        query.fromLocalDatastore();
        query.whereEqualTo("createdBy", Utils.currentUser());
        query.findInBackground(new FindCallback<Incident>() {
            @Override
            public void done(List<Incident> incidentList, ParseException e) {
                if (e == null) {
                    // Clearing first makes a refetch replace the rows instead of appending a
                    // second copy of each incident.
                    adapter.clear();
                    adapter.addAll(incidentList);
                    // An empty result shows an unsaved placeholder holding the emptyIncidentTable
                    // text, which IncidentAdapter shows with no menu.
                    if (incidentList.size() == 0) {
                        Incident placeholder = new Incident();
                        placeholder.setCar(getString(R.string.emptyIncidentTable));
                        adapter.add(placeholder);
                    }
                } else {
                    // On failure the rows already shown stay as they were, and only a debug log
                    // records the error.
                    Log.d("fetch incident list", "Error: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after NewIncident or ViewIncident returns, whatever the result code.
        if (requestCode == UPDATE_DATA) {
            fetchIncidentList();
        }
    }

    @Override
    public void viewIncident(String localID) {
        // ViewIncident finds the incident by the "localID" extra. Starting it under UPDATE_DATA
        // means the list is read again when it closes.
        Intent viewIncidentIntent = new Intent(getContext(), ViewIncident.class);
        viewIncidentIntent.putExtra("localID", localID);
        startActivityForResult(viewIncidentIntent, UPDATE_DATA);
    }

    @Override
    public void deleteIncident(String localID) {
        deleteIncidentIntent(localID);
    }

    /**
     * Deletes the incident with this LocalID from the back end and the local datastore, and its
     * photos from the back end.
     */
    public void deleteIncidentIntent(final String localID) {
        // Matching is by LocalID, not object id. TextUtils.equals also counts two nulls as equal.
        for (final Incident incident : listItems) {
            if (TextUtils.equals(incident.getLocalID(), localID)) {
                // deleteEventually queues the back-end delete so that it can wait out a lost
                // connection; the callback runs once the delete has been sent or has failed.
                incident.deleteEventually(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Toast.makeText(getContext(), "The Incident can't be deleted at this time", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // The incident is unpinned only after the back end has confirmed the
                            // delete, and then the list is read again without it.
                            incident.unpin();
                            fetchIncidentList();
                        } catch (ParseException e1) {
                            Toast.makeText(getContext(), "The Incident can't be deleted at this time", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }
        // Runs straight away, without waiting for the incident's delete, and whether or not the
        // loop found a match.
        ViewIncident.deleteImages(localID);
    }
}
