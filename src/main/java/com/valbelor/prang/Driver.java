/*
 * Maps the Parse class DriverDetails to a typed object holding a driver's name, email, phone and
 * insurer, plus an emergency contact. Each setter puts a value under a fixed key, and its getter
 * reads the same key; the emergency contact fields use ec-prefixed keys. createdBy links the
 * record to a ParseUser, and getQuery starts a typed query.
 */
package com.valbelor.prang;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("DriverDetails")
public class Driver extends ParseObject {

    public void setFirstName(String varFirstName){
        put("firstName",varFirstName);
    }
    public String getFirstName(){
        return getString("firstName");
    }

    public void setLastName(String varlastName){
        put("lastName",varlastName);
    }
    public String getLastName(){
        return getString("lastName");
    }

    public void setEmail(String varEmail){
        put("email",varEmail);
    }
    public String getEmail(){
        return getString("email");
    }

    /**
     * Password can be written under the password key, but this class offers no getter for it.
     */
    public void setPassword(String varPassword){
        put("password",varPassword);
    }

    public void setPhone(String varPhone){
        put("phone",varPhone);
    }
    public String getPhone(){
        return getString("phone");
    }

    public void setInsurer(String varInsurer){
        put("insurer", varInsurer);
    }

    public String getInsurer(){
        return getString("insurer");
    }

    public void setEmergencyFirstName(String varEmergencyFirstName){put("ecFirstName", varEmergencyFirstName);}
    public String getEmergencyFirstName(){
        return getString("ecFirstName");
    }

    public void setEmergencyLastName(String varEmergencyLastName){put("ecLastName", varEmergencyLastName);}
    public String getEmergencyLastName(){
        return getString("ecLastName");
    }

    public void setEmergencyPhone(String varEmergencyPhone){put("ecPhone", varEmergencyPhone);}
    public String getEmergencyPhone(){
        return getString("ecPhone");
    }

    /**
     * Uses the same createdBy key that Car uses for its owner, so both classes can be filtered by
     * user in the same way.
     */
    public void setUser(ParseUser user){
        put("createdBy", user);
    }
    public ParseUser getUser(){
        return getParseUser("createdBy");
    }

    public static ParseQuery<Driver> getQuery() {
        return ParseQuery.getQuery(Driver.class);
    }
}
