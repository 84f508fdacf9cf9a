/*
 * Shows a list of operator names, each row inflated from image_text with the name and, when images
 * are given, the image at the same position. names and images are parallel lists; an empty images
 * list switches every row to text only, centred.
 */
package com.zenvilio.brand.activities;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilio.brand.R;

import java.util.ArrayList;

public final class OperatorAdapter extends ArrayAdapter<String> {
    Activity activity;
    ArrayList names;
    ArrayList images;

    public OperatorAdapter(Activity activity, ArrayList<String> names, ArrayList<Integer> images) {
        super(activity, R.layout.image_text, names);
        this.activity = activity;
        this.names = names;
        this.images = images;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a new row on every call and does not reuse the view passed in.
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.image_text, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.operator_text);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.operator_image);
        txtTitle.setText(names.get(position).toString());
        // A non-empty images list needs an entry for each name position, or get throws
        // IndexOutOfBoundsException.
        if(images.size()>0){
            imageView.setImageResource((Integer) images.get(position));
        }else{
            imageView.setVisibility(View.INVISIBLE);
            txtTitle.setGravity(Gravity.CENTER);
        }
        return rowView;
    }
}
