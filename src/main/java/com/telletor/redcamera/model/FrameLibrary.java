package com.telletor.redcamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FrameLibrary implements Serializable {

    public static ArrayList<FrameGroup> groups;
    public ArrayList<Sticker> stickers;

    public FrameLibrary(ArrayList<FrameGroup> frameGroups, ArrayList<Sticker> stickers) {
        // groups is static, so each new library replaces the groups that every instance sees.
        this.groups = frameGroups;
        this.stickers = stickers;
    }
}
