/*
 * Keeps incident photos in an on-device SQLite table, one row per image holding its type, the
 * incident's local ID and the encoded bytes as a blob. Bitmaps are written as PNG through
 * insertImages, read back as Image objects wrapping a ParseFile, counted, or deleted one row at a
 * time by id.
 */
package com.valbelor.prang;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class imageLocalDB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "MyDBName.db";
    public static final String IMAGE_TABLE_NAME = "images";


    public imageLocalDB(Context context) {
        // Schema version 1; raising it runs onUpgrade, which drops the table and every stored
        // image before recreating it.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite assigns it on insert when none is given.
        db.execSQL(
                "create table images " +
                        "(id integer primary key, imageType text,incidentID text,imageFile blob)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS images");
        onCreate(db);

    }

    public void insertImage (String imageType, String incidentID, byte[] imageByte) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("imageType", imageType);
        contentValues.put("incidentID", incidentID);
        contentValues.put("imageFile", imageByte);

        db.insert(IMAGE_TABLE_NAME, null, contentValues);



    }

    /**
     * Stores each bitmap, encoded as PNG, under the incident's local ID and the image type.
     */
    public void insertImages(String incidentID, List<Bitmap> images, String imageType) {
        for (Bitmap image : images) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value is ignored and the stored bytes decode back to
            // the same pixels.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            insertImage(imageType, incidentID, stream.toByteArray());
        }
    }

    /**
     * Returns every row in the table whatever id is passed, each as an Image whose ParseFile is
     * named "image" and holds the stored bytes; an empty table gives an empty list.
     */
    public List<Image> getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from images", null );
        List<Image> imageList = new ArrayList<Image>();
        res.moveToFirst();

        while(res.isAfterLast() == false){
            Image image = new Image();
            image.setImageType(res.getString(res.getColumnIndex("imageType")));
            image.setIncidentID(res.getString(res.getColumnIndex("incidentID")));
            ParseFile imageFile = new ParseFile("image", res.getBlob(res.getColumnIndex("imageFile")));
            image.setImage(imageFile);

            imageList.add(image);
            res.moveToNext();

        }
        res.close();
        return imageList;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts rows with a single count query instead of reading them.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, IMAGE_TABLE_NAME);
        return numRows;
    }

    /**
     * Returns the number of rows removed, 0 when no row has that id.
     */
    public Integer deleteImage (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("images",
                "id = ? ",
                new String[] { Integer.toString(id) });
    }
}
