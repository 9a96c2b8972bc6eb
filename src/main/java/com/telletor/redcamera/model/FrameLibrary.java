/*
 * The serializable root that FrameStore writes and reads as one object, holding the frame groups
 * and the sticker list exactly as passed in.
 */
package com.telletor.redcamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FrameLibrary implements Serializable {

    public ArrayList<FrameGroup> groups;
    public ArrayList<Sticker> stickers;

    public FrameLibrary(ArrayList<FrameGroup> frameGroups, ArrayList<Sticker> stickers) {
        this.groups = frameGroups;
        this.stickers = stickers;
    }
}
