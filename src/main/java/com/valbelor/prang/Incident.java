/*
 * Parse object for the "Incidents" class, where each accessor pair reads or writes one field under
 * a fixed key. The fields cover the incident's date, time, car, type, location text, road and
 * visibility conditions and comments. They also hold the third party's name, phone and
 * registration, plus a local id.
 */
package com.valbelor.prang;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("Incidents")
public class Incident extends ParseObject {

    public void setDate(String date) { put("Date", date ); }
    public String getDate() { return getString("Date" ); }

    public void setTime(String time) { put("Time", time); }
    public String getTime() { return getString("Time" );}

    public void setCar(String car) { put("CarID", car); }
    public String getCar() { return getString("CarID" );}

    /**
     * setIncType and setType write the same "Type" key, so whichever is called last decides the
     * stored value, and getIncType and getType return the same field.
     */
    public void setIncType(String incType) { put("Type", incType ); }
    public String getIncType() { return getString("Type" );}

    public void setLocation(String location) { put("Location", location ); }
    public String getLocation() {
        return getString("Location" );
    }

    public void setType(String type) {
        put("Type", type ); }
    public String getType() {
        return getString("Type" );
    }

    public void setVisibility(String visibility) {
        put("Visibility", visibility ); }
    public String getVisibility() {
        return getString("Visibility" );
    }

    public void setRoadCondition(String roadCondition) {
        put("RoadCondition", roadCondition ); }
    public String getRoadCondition() {
        return getString("RoadCondition" );
    }

    public void setComments(String comments) {
        put("Comments", comments ); }
    public String getComments() {
        return getString("Comments" );
    }

    public void setTPFName(String tpFname) { put("TP_FName", tpFname ); }
    public String getTPFName() { return getString("TP_FName" );}

    public void setTPLName(String tpLname) { put("TP_LName", tpLname ); }
    public String getTPLName() { return getString("TP_LName" );}

    public void setTPPhone(String tpPhone) { put("TP_Phone", tpPhone ); }
    public String getTPPhone() { return getString("TP_Phone" );}

    public void setTPReg(String reg) { put("TP_Reg", reg ); }
    public String getTPReg() { return getString("TP_Reg" );}

    public void setLocalID(String localID) { put("LocalID", localID ); }
    public String getLocalID() { return getString("LocalID" );}

    /**
     * The creator, geo point and deleted flag can only be set here; no getters in this class read
     * them back.
     */
    public void setCreatedBy(ParseUser createdBy) {
        put("createdBy", createdBy);
    }

    public void setGeoPoint(ParseGeoPoint location) {
        put("LocationGeoPoint", location);
    }

    /**
     * Marks the record deleted by setting "deleted" to true; nothing in this class clears it.
     */
    public void setDeletedFlag() {
        put("deleted", true);
    }

    /**
     * Parse needs a public no-argument constructor to create subclass instances.
     */
    public Incident() {

    }

    public static ParseQuery<Incident> getQuery() {
        return ParseQuery.getQuery(Incident.class);
    }
}
