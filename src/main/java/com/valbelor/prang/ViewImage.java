/*
 * Full-screen view of one bitmap passed in the intent, titled with the "incidentDate" extra, with
 * an up button that closes it.
 */
package com.valbelor.prang;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * Shows one incident photo, from the "bitmapImage" extra, under the incident's date.
 */
public class ViewImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("incidentDate"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView image = (ImageView) findViewById(R.id.image);
        // The bitmap travels whole in the intent as a Parcelable. If the extra is absent, the null
        // clears the image.
        image.setImageBitmap((Bitmap) getIntent().getParcelableExtra("bitmapImage"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish returns to whichever screen started this one, not to a fixed parent.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
