/*
 * Supplies cells for a grid of social entries from three parallel lists: a key text, a value text
 * and a drawable resource id for each position. getView binds those three to one cell, inflating a
 * new cell only when the view passed in for reuse is null.
 */
package com.lanmetia.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetia.christmasradio.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Indexed by the same position as mobileKeys and socialImage. Its size sets getCount, so the
     * other two lists must be at least as long or getView throws IndexOutOfBoundsException.
     */
    private final ArrayList<String> mobileValues;
    private final ArrayList<String> mobileKeys;
    private final ArrayList<Integer> socialImage;

    public ImageAdapter(Context context, ArrayList<String> mobileKeys, ArrayList<String> mobileValues, ArrayList<Integer> socialImage) {
        this.context = context;
        this.mobileValues = mobileValues;
        this.mobileKeys = mobileKeys;
        this.socialImage = socialImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView = convertView;
        if (convertView == null)
            gridView = inflater.inflate(R.layout.icons_social_list, null);
        // Bound on every call, so a recycled cell shows this position's entry.
        TextView textViewKey = gridView
                .findViewById(R.id.grid_item_key);
        textViewKey.setText(mobileKeys.get(position));
        TextView textViewValue = gridView
                .findViewById(R.id.grid_item_value);
        textViewValue.setText(mobileValues.get(position));
        ImageView imageView = gridView.findViewById(R.id.grid_item_image);
        imageView.setImageResource(socialImage.get(position));
        return gridView;
    }
    @Override
    public int getCount() {
        // Only mobileValues is counted; a shorter key or image list is not detected until getView
        // asks for a missing index.
        return mobileValues.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
