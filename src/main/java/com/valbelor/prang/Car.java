/*
 * Maps the Parse class Cars to a typed object. Each setter puts a value under a fixed string key,
 * and the matching getter reads that same key back, so a field's setter and getter must keep the
 * same key. createdBy links a car to its owning ParseUser, and getQuery starts a query typed to
 * Car.
 */
package com.valbelor.prang;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("Cars")
public class Car extends ParseObject {

    public void setCarReference(String carReference){
        put("CarReference",carReference);
    }

    public String getCarReference(){
        return getString("CarReference");
    }

    public void setMake(String make){
        put("Make",make);
    }

    public String getMake(){
        return getString("Make");
    }

    public void setModel(String model){
        put("Model", model);
    }

    public String getModel(){
        return getString("Model");
    }

    /**
     * Year is kept as text; EditCar parses it with Integer.parseInt to seed its year picker.
     */
    public void setYear(String year){
        put("Year", year);
    }

    public String getYear(){
        return getString("Year");
    }

    public void setReg(String reg){
        put("Registration", reg);
    }

    public String getReg(){
        return getString("Registration");
    }

    public void setLocalID(String localID){
        put("LocalID",localID);
    }

    public String getLocalID(){
        return getString("LocalID");
    }

    public void setCreatedBy(ParseUser createdBy){

        put("createdBy", createdBy);
    }

    public static ParseQuery<Car> getQuery() {
        return ParseQuery.getQuery(Car.class);
    }
}
