/*
 * Backs a grid of font samples. Each cell is a TextView reading Abc, drawn white, centred and at
 * size 22, in the typeface loaded from the asset named by that position's entry.
 */
package com.telletor.redcamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One cell per font file in assets, in the order given, each showing a sample in its font.
 */
public class FontAdapter extends ArrayAdapter<String> {

    public FontAdapter(Context context, String[] fontFileNames) {
        // Resource id 0 is passed because getView builds its own TextView and never inflates a
        // layout.
        super(context, 0, fontFileNames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView == null ? new TextView(getContext()) : (TextView) convertView;
        textView.setText("Abc");
        textView.setTextSize(22);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getItem(position)));
        return textView;
    }
}
