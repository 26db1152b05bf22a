/*
 * Builds a PDF report file. preparePDF picks where the file goes (external storage when it is
 * mounted writable, the app's private files directory otherwise), keeps the incident, third-party
 * and image lists in fields and fills two fixed label lists. It then calls SavePdf, which runs
 * createPDF to write the file. createPDF opens a Letter-sized document bound to that file, writes
 * a single paragraph and closes it, logging rather than rethrowing any failure. The insertCell
 * helpers each add one table cell built from text or a bitmap.
 */
package com.valbelor.prang;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeneratePDF {


    BaseFont bfBold;

    Button share;

    /**
     * Output file chosen by preparePDF; createPDF writes to it, so preparePDF must run first.
     */
    File prangFile;

    String fileName = "incidentPDF1.pdf";

    private String filepath = "PrangIncident";

    String FILE = Environment.getExternalStorageDirectory() + "/incidentPDF3.pdf";

    List<String> incidentLabels = new ArrayList<>();
    List<String> incidentDetailsData = new ArrayList<>();

    List<Bitmap> vehicleImages = new ArrayList<>();
    List<Bitmap> locationImages = new ArrayList<>();

    List<String> thirdPartyLabels = new ArrayList<>();
    List<String> thirdPartyDetailsData = new ArrayList<>();
    List<Bitmap> thirdPartyImages = new ArrayList<>();

    com.lowagie.text.Image image;


    public void preparePDF(Context context, String tempFileName, List<String> incDetails, List<String> thirdPartyDetails, List<Bitmap> vehImages, List<Bitmap> locImages, List<Bitmap> tpImages ){

        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED allows writing; read-only or absent media send the file to internal
        // storage.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageWriteable = false;

        }
        if (mExternalStorageWriteable) {

            Log.d("external storage" , "q");
            // The file sits directly in the external storage root, so its parent is that root, and
            // mkdirs only matters if the root does not yet exist.
            prangFile = new File(Environment.getExternalStorageDirectory(), fileName);

            if (!prangFile.getParentFile().exists()) {
                prangFile.getParentFile().mkdirs();
            }



        } else {
            Log.d("internal storage" , "q");

            prangFile = new File(context.getFilesDir(), fileName);

        }

        // The caller's lists are kept by reference, not copied, so later changes to them show up
        // here.
        incidentDetailsData = incDetails;
        vehicleImages = vehImages;
        locationImages = locImages;

        thirdPartyDetailsData = thirdPartyDetails;
        thirdPartyImages = tpImages;

        String[] labelData = { "Date", "Time", "Car Used", "Incident Type", "Address", "Road Condition", "Visibility","Comments"};

        // The labels are appended, not replaced: each call on the same instance adds another eight
        // incident labels and four third-party labels.
        incidentLabels.addAll(Arrays.asList(labelData));

        String[] labelData1 = { "First Name", "LastName", "Contact", "Registration"};

        thirdPartyLabels.addAll(Arrays.asList(labelData1));

        Log.d("inc details" , "count"+incDetails.size());
        Log.d("third details" , "count"+thirdPartyDetails.size());

        Log.d("vehicle images" , "count"+vehImages.size());
        Log.d("location images" , "count"+locImages.size());
        Log.d("tp images" , "count"+tpImages.size());


        Log.d(" inc labels" , "count"+incidentLabels.size());
        Log.d(" third party labels" , "count"+thirdPartyLabels.size());


        SavePdf();//this method will create the pdf file with name above....

    }


    private void SavePdf() {


        createPDF("Table 1..", "Table 2...", "Table 3...");
    }

    private void createPDF(String table1Title, String table2Title, String table3Title) {

        Document doc = new Document();
        PdfWriter docWriter = null;

        try {

            // The writer must be bound to the document and its output stream before open, and the
            // page size is set before open so the first page uses it.
            docWriter = PdfWriter.getInstance(doc, new FileOutputStream(prangFile));

            doc.setPageSize(PageSize.LETTER);

            doc.open();
            doc.newPage();

            for (int i = 0; i < incidentDetailsData.size(); i++) {
            }

            //create a paragraph
            Paragraph p = new Paragraph();
            Chunk c = new Chunk("chunk text");
            p.add(c);
            doc.add(p);

            Log.d("DOCument", "try");

        } catch (DocumentException dex) {
            Log.d("DOCUMENT", "DEX");
            dex.printStackTrace();
        } catch (Exception ex) {
            Log.d("EXCEPTION" , "EX");
            ex.printStackTrace();
        } finally {
            if (doc != null) {
                Log.d("DOCUMENT" , "NOT NULL");
                doc.close();
            } else {
                Log.d("DOCUMENT" , "null");

            }
            if (docWriter != null) {
                Log.d("DOC writer" , "not null");

                docWriter.close();
            } else {
                Log.d("DOC writer" , "null");
            }

        }

    }

    /**
     * Adds a text cell spanning colspan columns. The text is trimmed first, and a blank cell gets
     * a 10-point minimum height, so text of "  " still yields a visible row rather than a
     * collapsed one.
     */
    private void insertCell(PdfPTable table, String text, int align, int colspan) {

        PdfPCell cell = new PdfPCell(new Phrase(text.trim()));
        cell.setHorizontalAlignment(align);
        cell.setColspan(colspan);
        if (text.trim().equalsIgnoreCase("")) {
            cell.setMinimumHeight(10f);
        }
        table.addCell(cell);

    }

    /**
     * Adds a cell holding the bitmap, converted to PNG bytes and then to an iText image kept in
     * the image field. If conversion throws, the error is only printed and the cell gets whatever
     * image the field held before.
     */
    private void insertCell1(PdfPTable table, Bitmap bitmap, int align, int colspan) {

        Bitmap bmp = bitmap;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

            image = com.lowagie.text.Image.getInstance(stream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BadElementException e) {
            e.printStackTrace();
        }


        PdfPCell cell1 = new PdfPCell();

        cell1.addElement(image);

        cell1.setHorizontalAlignment(align);
        cell1.setColspan(colspan);
        table.addCell(cell1);

    }

    /**
     * Builds the same trimmed, aligned, spanning text cell as insertCell, including the 10-point
     * minimum height for blank text.
     */
    private void insertCell2(PdfPTable table1, String text, int align, int colspan) {

        PdfPCell cell1 = new PdfPCell();
        cell1 = new PdfPCell(new Phrase(text.trim()));

        cell1.setHorizontalAlignment(align);
        cell1.setColspan(colspan);
        if (text.trim().equalsIgnoreCase("")) {
            cell1.setMinimumHeight(10f);
        }
        table1.addCell(cell1);
    }


}
