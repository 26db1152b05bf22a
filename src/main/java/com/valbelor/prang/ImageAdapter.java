/*
 * Feeds a grid or list view one square, centre-cropped ImageView per bitmap in the supplied list,
 * sized to the given cell width.
 */
package com.valbelor.prang;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter { private Context mContext;
    private float  mCellWidth;

    // Keep all Images in a list
    private List<Bitmap> genericImageList;

    // Constructor
    public ImageAdapter(Context c, List<Bitmap> list, float cellWidth) {
        mContext = c;
        genericImageList = list;
        mCellWidth = cellWidth;}

    @Override
    public int getCount() { return genericImageList.size();}

    /**
     * No item object or stable id is provided: getItem always returns null and getItemId always
     * returns 0.
     */
    @Override
    public Object getItem(int position) { return null;}

    @Override
    public long getItemId(int position) { return 0;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { ImageView imageView;
        imageView = new ImageView(mContext);

        imageView.setLayoutParams(new AbsListView.LayoutParams((int)mCellWidth, (int)mCellWidth));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(1, 1, 1, 1);

        imageView.setImageBitmap(genericImageList.get(position));
        return imageView; }
}
