/*
 * Serializable description of one frame: its size, a span count, its FrameSpec list and a resource
 * id used for its image. The orientation is derived from width and height in the constructor and
 * again whenever updateOrientation is called. loadImage uses Glide to place the image into an
 * ImageView.
 */
package com.telletor.redcamera.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telletor.redcamera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Frame implements Serializable {

    public enum Orientation {
        PORTRAIT, SQUARE, LANDSCAPE
    }

    public Orientation orientation;

    public Integer sourceId;
    public String name;
    public String resourceId;
    public Float width;
    public Float height;
    public Integer spanCount;

    String imagePrefix = "drawable://";
    public List<String> imageUris = new ArrayList<String>();
    public List<FrameSpec> specs = new ArrayList<FrameSpec>();

    private Frame(int sourceId, ArrayList<FrameSpec> specs, float width, float height,
                  int spanCount) {

        this.sourceId = sourceId;
        this.specs = specs;
        this.width = width;
        this.height = height;
        this.spanCount = spanCount;

        // Runs after width and height are assigned, because it reads both.
        updateOrientation();
    }

    public Frame(int sourceId, ArrayList<FrameSpec> specs, String name, String resourceId,
                 float width, float height, int spanCount) {
        this(sourceId, specs, width, height,spanCount);

        this.name = name;
        this.resourceId = resourceId;
    }

    public void updateOrientation()
    {
        // Example: 450/600 = 0.75 gives PORTRAIT and 600/450 gives LANDSCAPE; 0/0 is NaN, which
        // fails both comparisons and so also gives PORTRAIT.
        float aspect = width/ height;

        if (aspect == 1) {
            this.orientation = Orientation.SQUARE;
        } else if (aspect > 1) {
            this.orientation = Orientation.LANDSCAPE;
        } else {
            this.orientation = Orientation.PORTRAIT;
        }

    }

    public void loadImage(ImageView imageView, Context context, int dimension) {

        // Only an all-digit resourceId is parsed as an int resource and loaded, with
        // R.color.graydark shown meanwhile; any other value leaves the ImageView untouched.
        if (TextUtils.isDigitsOnly(resourceId)) {
            Glide.with(context)
                    .load(Integer.valueOf(Integer.parseInt(resourceId)))
                    .placeholder(R.color.graydark).into(imageView);
        }

    }

}
