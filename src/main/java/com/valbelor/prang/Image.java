/*
 * Parse object stored in the "IncidentImages" class, holding an image file with its type and the
 * id of the incident it belongs to, each read and written under a fixed key.
 */
package com.valbelor.prang;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("IncidentImages")
public class Image extends ParseObject {
    public void setImageType(String image_type) {
        put("Image_Type", image_type);
    }
    public String getImageType() {
        return getString("Image_Type");
    }

    public void setIncidentID(String incidentID) {
        put("IncidentID", incidentID);
    }
    public String getIncidentID() { return getString("IncidentID");}


    public void setImage(ParseFile file) {

        put("imageFile", file);
    }
    public ParseFile getImage() {

        return getParseFile("imageFile");
    }

    /**
     * Parse needs a public no-argument constructor to create subclass instances.
     */
    public Image() {

    }

    public static ParseQuery<Image> getQuery() {
        return ParseQuery.getQuery(Image.class);
    }
}
