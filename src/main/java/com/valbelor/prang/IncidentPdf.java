package com.valbelor.prang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class IncidentPdf {
	Context mContext;
	
	com.lowagie.text.Image image;

	File pdfFile;     
	BaseFont bfBold;
	
	private String filename = "Sample.pdf";
	private String filepath = "MyInvoices";
	String FILE = Environment.getExternalStorageDirectory() + "/PrangIncidentReport.pdf";

	/** creating list for each table */
	List<String> incTableLabels = new ArrayList<>();
	List<String> tpTableLabels = new ArrayList<>();
	List<String> incTableList = new ArrayList<>();
	List<String> tpTableList = new ArrayList<>();
	List<String> Imagetable1 = new ArrayList<>();
	ArrayList<String> Imagetable2 = new ArrayList<>();
	ArrayList<String> Imagetable3 = new ArrayList<>();
	ArrayList<String> Imagetable4 = new ArrayList<>();

	List<Bitmap> vehImages = new ArrayList<>();
	List<Bitmap> locImages = new ArrayList<>();
	List<Bitmap> tpImages = new ArrayList<>();


	/** Builds the report tables from the given details and saves the PDF in the background. */
	public void newPDF(Context context, String name, String email, List<String> incidentList, List<Bitmap>vehicleImages, List<Bitmap>locationImages, List<Bitmap>thirdPartyImages, List<String>tpEntries){
		// Label lists are appended on every call, so calling newPDF twice on one instance holds
		// the headings twice.
		mContext = context;

		/** construct column headings list */
		incTableList = incidentList;
		// Heading order must match the order of values in incidentList, since createPDF pairs
		// label x with value x. More than 8 values throws IndexOutOfBoundsException.
		String[] inColumnHeadings = { "Date","Time","Car Used","Incident Type","Address","Road Condition","Visibility","Comments" };
		incTableLabels.addAll(Arrays.asList(inColumnHeadings));
		// Same pairing for tpEntries: at most 4 values, in this order.
		String[] tpColumnHeadings = { "First Name", "LastName", "Contact", "Registration" };
		tpTableList = tpEntries;
		tpTableLabels.addAll(Arrays.asList(tpColumnHeadings));


		//Images Table - 1 Images Url
		Imagetable1.add("http://www.androidbegin.com/tutorial/flag/india.png");
		Imagetable1.add("http://www.androidbegin.com/tutorial/flag/indonesia.png");
		Imagetable1.add("http://www.androidbegin.com/tutorial/flag/brazil.png");
		Imagetable1.add("http://www.androidbegin.com/tutorial/flag/nigeria.png");
        vehImages = vehicleImages;

		//Images Table - 2 Images Url
		Imagetable2.add("http://www.androidbegin.com/tutorial/flag/indonesia.png");
		Imagetable2.add("http://www.androidbegin.com/tutorial/flag/indonesia.png");
		Imagetable2.add("http://www.androidbegin.com/tutorial/flag/nigeria.png");
		Imagetable2.add("http://www.androidbegin.com/tutorial/flag/nigeria.png");
        locImages = locationImages;



		//Images Table - 3 Images Url
		Imagetable3.add("http://www.androidbegin.com/tutorial/flag/indonesia.png");
		Imagetable3.add("http://www.androidbegin.com/tutorial/flag/indonesia.png");
		Imagetable3.add("http://www.androidbegin.com/tutorial/flag/nigeria.png");
		Imagetable3.add("http://www.androidbegin.com/tutorial/flag/indonesia.png");
        tpImages = thirdPartyImages;

		String user = "Incident Report for " + name;

		SavePdf(user, email);
		
	}

    private void SavePdf(final String driverName, final String driverEmail) {
    	//AsyncTask called SavePDF performs a background task without making the UI non-responsive
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String msg = "";
				
				// getting elements from arrayList
				String table1Element = "Vehicle Images";
				String table2Element = "Location Images..";
				String table3Element = "Third Party Details";
				String table4Element = "Third Party Images";

				// Create(Generate) PDF; msg stays empty only when it was written
				if (!createPDF(driverName, table1Element, table2Element, table3Element, table4Element,
						incTableList, vehImages, locImages, tpImages, tpTableList)) {
					msg = "failed";
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// After the pdf has been made. send it off to the user's email inbox; a failed one
				// is not sent.
				if (msg.equals("")) {
					Utils.sendEmail(mContext, driverName, driverEmail);
				}
			}


		}.execute((Void) null, (Void) null, (Void) null);
	}
    
 private boolean createPDF(String title1,String title2,String title3,String title4,String title5, List<String> incidentdata,List<Bitmap> Image1data,List<Bitmap> Image2data,List<Bitmap>Image3data, List<String>tpDetails) {
    	
    	Document doc = null;      
        PdfWriter docWriter = null;
        
        try 
        {
        	doc = new Document();
        	// Opening the stream replaces any earlier report at the same path.
        	docWriter = PdfWriter.getInstance(doc, new FileOutputStream(FILE));
        	doc.setPageSize(PageSize.LETTER);
        	doc.open();         //Opening document


        	
        	// The app icon is turned into PNG bytes so iText can load it as an Image.
        	// scalePercent(50) then draws it at half size.
        	Bitmap bmp2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.prang_icon);
        	ByteArrayOutputStream stream = new ByteArrayOutputStream();
        	bmp2.compress(Bitmap.CompressFormat.PNG, 100, stream);
        	com.lowagie.text.Image companyLogo = 
        	com.lowagie.text.Image.getInstance(stream.toByteArray());
        			//Creating Image object from the compressed logo bytes
        	
        	companyLogo.scalePercent(50f);
        	companyLogo.setAlignment(Element.ALIGN_RIGHT);

        	Log.d("india flag", ""+stream.toByteArray());

        	// table column widths
        	float[] detailcolumnWidths = {2f, 2f, 2f, 2f};
        	// Five equal columns. Each image loop below adds exactly five one-column cells, so
        	// each image table gets one full row.
        	float[] imagecolumnWidths = {2f, 2f, 2f, 2f, 2f};
			PdfPTable incTable = new PdfPTable(detailcolumnWidths);
			incTable.setSpacingAfter(30f);
			incTable.setSpacingBefore(20f);
        	PdfPTable vehTable = new PdfPTable(imagecolumnWidths);
			vehTable.setSpacingAfter(30f);
        	PdfPTable locTable = new PdfPTable(imagecolumnWidths);
        	PdfPTable tpImagesTable = new PdfPTable(imagecolumnWidths);
			tpImagesTable.setSpacingAfter(20f);
			PdfPTable tpTable = new PdfPTable(detailcolumnWidths);
			tpTable.setSpacingAfter(30f);
			PdfPTable table5 = new PdfPTable(imagecolumnWidths);



			// give the table some width
			incTable.setWidthPercentage(90f);
			vehTable.setWidthPercentage(90f);
			locTable.setWidthPercentage(90f);
			tpImagesTable.setWidthPercentage(90f);
			tpTable.setWidthPercentage(90f);
			table5.setWidthPercentage(90f);

        	// insert title
            insertCell(incTable, title1, 0, 4);
            insertCell1(vehTable,title2, 0, 5);
            insertCell1(locTable,title3, 0,5);
            insertCell1(tpTable,title4, 0, 4);
            insertCell1(tpImagesTable, title5, 0, 5);

        	int totalelements = incidentdata.size();
        	           
            // Rows follow the data size. Label x comes from incTableLabels, so the data must not
            // outnumber the labels.
            for (int x = 0; x < totalelements; x++) { 
                insertCell(incTable, incTableLabels.get(x), 0, 2);
                insertCell(incTable, incidentdata.get(x), 0, 2); 
            } 
        	
            int totaltable1images = Image1data.size();
            Log.d("veh images", "count" + totaltable1images);
            
            // Always five cells: images past the fifth are left out, and missing ones become blank
            // cells. For example, 2 images give 2 image cells and 3 blanks.
            for(int x = 0; x < 5; x++){
            if(x >= Image1data.size() ) {
            	insertCell(vehTable," ",1,1);
            }
            else {
            	insertCell1(vehTable,Image1data.get(x),1,1);
            }
            }
            
            
            int totaltable2images = Image2data.size();
            for(int x = 0; x < 5; x++){
                if(x >= totaltable2images ) {
                	insertCell(locTable," ",1,1);
                }
                else {
                	insertCell1(locTable,Image2data.get(x),1,1);
                }
                }
            
            int totaltable3images = Image3data.size();
            for(int x = 0; x < 5; x++){
                if(x >= totaltable3images ) {
                	insertCell(tpImagesTable," ",1,1);
                }
                else {
                	insertCell1(tpImagesTable,Image3data.get(x),1,1);
                }
                }
            
            int totaltable5images = Image3data.size();
            for(int x = 0; x < totaltable5images; x++) {
                insertCell1(table5,Image3data.get(x),1,1);
                }


			int totalPartyDetails = tpDetails.size();
			// Same label/value pairing as the incident table, using tpTableLabels.
			for (int x = 0; x < totalPartyDetails; x++) {
				insertCell(tpTable, tpTableLabels.get(x), 0, 2);
				insertCell(tpTable, tpDetails.get(x), 0, 2);
			}
            
            // Page one holds the logo, incident details, and vehicle and location images. Page two
            // holds the logo again, third-party details and third-party images.
            doc.add(companyLogo);
        	doc.add( incTable );
            doc.add( vehTable );
            doc.add( locTable );

			doc.newPage();

			doc.add(companyLogo);


			doc.add( tpTable );
			doc.add( tpImagesTable );
        }
        catch (DocumentException dex)
        {
        	Utils.showPDFErrorMessage(mContext);
            dex.printStackTrace();
            return false;
        }
        catch (Exception ex)
        {
        	Utils.showPDFErrorMessage(mContext);
            ex.printStackTrace();
            return false;
        }
        finally
        {
            // Document and writer are closed in the finally block, so the file is released even
            // after an error. A document that has no page yet throws on close, as after an early
            // error, which has been reported already.
            try {
                if (doc != null){
                    //closing the document
                    doc.close();
                }
                if (docWriter != null){
                    //closing the writer
                    docWriter.close();
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    	return true;
    }

   /**
    * Adds a text cell. Text is trimmed, so null text throws. Blank text still gets a 10pt minimum
    * height, so an empty row stays visible.
    */
   private void insertCell(PdfPTable table, String text, int align, int colspan){
 
      //create a new cell with the specified Text
      PdfPCell cell = new PdfPCell(new Phrase(text.trim()));
      //set the cell alignment
      cell.setHorizontalAlignment(align);
      //set the cell column span in case you want to merge two or more cells
      cell.setColspan(colspan);
      //in case there is no text and you wan to create an empty row
      if(text.trim().equalsIgnoreCase("")){
          cell.setMinimumHeight(10f);
      }
      //add the call to the table
      table.addCell(cell);
  }
    
    /**
     * Text variant that always sets a 10pt minimum height, whether or not the text is blank.
     */
    private void insertCell1(PdfPTable table1, String text, int align, int colspan){
        //create a new cell with the specified Text
    	PdfPCell cell1 = new PdfPCell(new Phrase(text.trim()));

        //set the cell alignment
        cell1.setHorizontalAlignment(align);
        //set the cell column span in case you want to merge two or more cells
        cell1.setColspan(colspan);

        cell1.setMinimumHeight(10f);
        //add the call to the table
        table1.addCell(cell1);

    }
    
    /**
     * Image variant: the bitmap is re-encoded as PNG so iText can build an Image from the bytes.
     * Encoding or element errors show the PDF error message, and no cell is added.
     */
    private void insertCell1(PdfPTable table1, Bitmap text, int align, int colspan){
        //create a new cell with the specified bitmap as an image
    	try {
			// creating stream from bitmap function.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			text.compress(Bitmap.CompressFormat.PNG, 100, stream);
			com.lowagie.text.Image img = com.lowagie.text.Image.getInstance(stream.toByteArray());
			Log.d("stream byte", ""+stream.toByteArray());
			// Scales to a square one sixth of the table's total width. For example, 600pt gives a
			// 100 x 100 image. PdfPCell(img, true) then fits it to the cell.
			img.scaleAbsoluteWidth(table1.getTotalWidth() / 6);
			img.scaleAbsoluteHeight(table1.getTotalWidth() / 6);
			PdfPCell cell1 = new PdfPCell(img, true);
			cell1.setPadding(5f);
			//set the cell alignment
			cell1.setHorizontalAlignment(align);
			//set the cell column span in case you want to merge two or more cells
			cell1.setColspan(colspan);
			//add the call to the table
			table1.addCell(cell1);
		} catch (MalformedURLException e) {
        	Utils.showPDFErrorMessage(mContext);
			e.printStackTrace();
		} catch (IOException e) {
        	Utils.showPDFErrorMessage(mContext);
			e.printStackTrace();
		} catch (BadElementException e) {
        	Utils.showPDFErrorMessage(mContext);
			e.printStackTrace();
		}
    }
    
    /**
     * Loads the image from the asset named by text. The exact text "Table 3..." gets a plain text
     * cell instead of the image.
     */
    private void insertCell2(PdfPTable table1, String text, int align, int colspan){
        //create a new cell with the image loaded from the named asset
    	try {
		    Bitmap bmp = BitmapFactory.decodeStream(mContext.getAssets().open(text));
		    
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = com.lowagie.text.Image.getInstance(stream.toByteArray());
		    
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BadElementException e) {
			e.printStackTrace();
		}
        
    	PdfPCell cell1 = new PdfPCell();
    	
	    if(text.equals("Table 3...")){
	    	
	    	cell1 = new PdfPCell(new Phrase(text.trim()));
	    	}
	    else {
	    	
	    	cell1.addElement(image);
	    	
	    }
        //set the cell alignment
        cell1.setHorizontalAlignment(align);
        //set the cell column span in case you want to merge two or more cells
        cell1.setColspan(colspan);
        //in case there is no text and you wan to create an empty row
        if(text.trim().equalsIgnoreCase("")){
            cell1.setMinimumHeight(10f);
        }
        //add the call to the table
        table1.addCell(cell1);

    } 

    
    
}
