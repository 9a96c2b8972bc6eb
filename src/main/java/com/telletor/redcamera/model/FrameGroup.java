/*
 * A titled, serializable list of frames; FrameStore matches groups between the saved library and
 * the default library by this title.
 */
package com.telletor.redcamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FrameGroup implements Serializable {

    public String title;
    public ArrayList<Frame> frames;

    public FrameGroup(String title, ArrayList<Frame> frames){
        this.title = title;
        this.frames = frames;
    }
}
