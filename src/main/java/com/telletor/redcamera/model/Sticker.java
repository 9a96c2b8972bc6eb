/*
 * A serializable sticker with an id, a label and an untyped item list; each item must also be
 * Serializable for FrameStore to save it.
 */
package com.telletor.redcamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Sticker implements Serializable{

    public Integer id;
    public String label;
    public ArrayList<Object> items;

    public Sticker(Integer id, String label, ArrayList<Object> items){

        this.id = id;
        this.label = label;
        this.items = items;

    }

}
