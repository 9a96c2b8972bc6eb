/*
 * Serializable size and asset data for one spec: base, current and target dimensions, a layout
 * number, a lock flag and two paths. Every constructor ends in the nine-argument one.
 */
package com.telletor.redcamera.model;

import java.io.Serializable;

public class FrameSpec implements Serializable {

    public Float baseWidth;
    public Float baseHeight;
    public Float width;
    public Float height;
    public Float targetWidth;
    public Float targetHeight;
    public int layout;
    public String thumbnailPath;
    public String framePath;
    public Boolean locked;

    public FrameSpec(float baseWidth, float baseHeight, float width, float height, boolean locked, String thumbnailPath, String framePath) {
        // The target size defaults to the given width and height, and layout stays 0.
        this(baseWidth, baseHeight, width, height, width, height, locked, thumbnailPath, framePath);
    }

    public FrameSpec(float baseWidth, float baseHeight, float width, float height, float targetWidth, float targetHeight, boolean locked, String thumbnailPath, String framePath ) {
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.width = width;
        this.height = height;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.locked = locked;
        this.thumbnailPath = thumbnailPath;
        this.framePath = framePath;
    }

    /**
     * Creates an unlocked spec with null paths and sets layout after chaining; FocusView treats a
     * width of 0 as no opening.
     */
    public FrameSpec(float baseWidth, float baseHeight, float width, float height, int layout) {
        this(baseWidth, baseHeight, width, height, false, null, null);
        this.layout = layout;
    }

}
