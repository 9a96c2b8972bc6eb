/*
 * Backs the sticker grid. Each cell is an ImageView, reused when the list hands one back, padded 8
 * pixels on every side and showing the drawable id at its position.
 */
package com.telletor.redcamera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One image cell per drawable id, in list order.
 */
public class StickerAdapter extends ArrayAdapter<Integer> {

    public StickerAdapter(Context context, ArrayList<Integer> resIds) {
        // Id 0 is given as the layout because getView creates each ImageView itself.
        super(context, 0, resIds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
        imageView.setPadding(8, 8, 8, 8);
        imageView.setImageResource(getItem(position));
        return imageView;
    }
}
