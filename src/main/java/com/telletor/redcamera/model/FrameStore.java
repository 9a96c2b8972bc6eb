/*
 * Keeps the frame library in one serialized file in the app's private storage. loadLibrary reads
 * that file, then replaces its contents with a freshly built default library, merging in any saved
 * frames whose resourceId is not all digits, and writes the result back and returns it. If the
 * file is missing or unreadable, the plain default library is saved instead. Both public methods
 * are synchronized on the single shared instance, so a load and a save never interleave.
 */
package com.telletor.redcamera.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FrameStore {

    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * object.
     */
    private static FrameStore instance = null;
    private final String fileName = "FramesList";

    private FrameStore() {
    }

    public static FrameStore getInstance() {
        if (instance == null) {
            instance = new FrameStore();
        }
        return instance;
    }

    /**
     * Appends eleven built-in frames to frames and adds one "Grid" group that holds that same list
     * object, so a change to one is a change to the other. Every resourceId here is all digits,
     * which is how mergeLibrary tells built-in frames from the rest.
     */
    private void addDefaultFrames(ArrayList<Frame> frames, ArrayList<FrameGroup> groups) {

        //ABSTRACT FRAMES (SIZE ZERO)
        ArrayList<FrameSpec> specs = new ArrayList<FrameSpec>();
        //only one image for abstract with size 0,0
        specs.add(new FrameSpec(0, 0, 0, 0, 0));
        Frame frame1 = new Frame(0, specs, null, "2130903159", 0, 0, 1);
        frames.add(frame1);

        //PHOTO FRAMES
        ArrayList<FrameSpec> specs2 = new ArrayList<FrameSpec>();
        specs2.add(new FrameSpec(0, 0, 450, 600, 0));
        Frame frame2 = new Frame(1, specs2, null, "2130903158", 450, 600, 1);
        frames.add(frame2);

        ArrayList<FrameSpec> specs3 = new ArrayList<FrameSpec>();
        specs3.add(new FrameSpec(0, 0, 450, 450, 0));
        Frame frame3 = new Frame(2, specs3, null, "2130903154", 450, 450, 1);
        frames.add(frame3);

        //SIMPLE FRAMES
        ArrayList<FrameSpec> specs4 = new ArrayList<FrameSpec>();
        // From here on the spec lists are empty; only the size and spanCount differ.
        Frame frame4 = new Frame(3, specs4, null, "2130903160", 450, 450, 4);
        frames.add(frame4);

        ArrayList<FrameSpec> specs5 = new ArrayList<FrameSpec>();
        Frame frame5 = new Frame(4, specs5, null, "2130903161", 450, 600, 2);
        frames.add(frame5);

        ArrayList<FrameSpec> specs6 = new ArrayList<FrameSpec>();
        Frame frame6 = new Frame(5, specs6, null, "2130903162", 600, 450, 2);
        frames.add(frame6);

        ArrayList<FrameSpec> specs7 = new ArrayList<FrameSpec>();
        Frame frame7 = new Frame(6, specs7, null, "2130903163", 450, 450, 9);
        frames.add(frame7);

        ArrayList<FrameSpec> specs8 = new ArrayList<FrameSpec>();
        Frame frame8 = new Frame(6, specs8, null, "2130903164", 450, 450, 3);
        frames.add(frame8);

        ArrayList<FrameSpec> specs9 = new ArrayList<FrameSpec>();
        Frame frame9 = new Frame(7, specs9, null, "2130903165", 450, 450, 6);
        frames.add(frame9);

        ArrayList<FrameSpec> specs10 = new ArrayList<FrameSpec>();
        Frame frame10 = new Frame(9, specs10, null, "2130903156", 450, 450, 5);
        frames.add(frame10);

        ArrayList<FrameSpec> specs11 = new ArrayList<FrameSpec>();
        Frame frame11 = new Frame(10, specs11, null, "2130903157", 450, 450, 4);
        frames.add(frame11);


        groups.add(new FrameGroup("Grid",frames));
    }


    /**
     * Builds a fresh library with the default Grid group and one sticker with no items.
     */
    private FrameLibrary createDefaultLibrary(Context context) {

        ArrayList<Frame> frames = new ArrayList<Frame>();
        ArrayList<FrameGroup> groups = new ArrayList<FrameGroup>();
        ArrayList<Sticker> stickers = new ArrayList<Sticker>();

        //FRAMES
        addDefaultFrames(frames, groups);
        //STICKERS
        stickers.add(new Sticker(1, "smiley sticker", new ArrayList<Object>()));


        FrameLibrary library = new FrameLibrary(groups, stickers);

        return library;
    }

    /**
     * Returns a newly built default library with the frames of existing that are not built in
     * (resourceId not a resource number) put first in the group of the same title.
     */
    private FrameLibrary mergeLibrary(Context context, FrameLibrary existing) {

        FrameLibrary newLibrary = createDefaultLibrary(context);

        ArrayList<FrameGroup> existingGroups = existing.groups;

        ArrayList<Frame> framesToAdd = new ArrayList<Frame>();

        // Example: a saved Grid holding the eleven built-in frames plus two frames whose
        // resourceId contains letters yields those two, which are inserted at index 0 of the new
        // Grid, so it then holds 13.
        for (int i = 0; i < existingGroups.size(); i++) {
            ArrayList<Frame> list = existingGroups.get(i).frames;
            framesToAdd.addAll(list);

            //REMOVE
            for (int j = 0; j < list.size(); j++) {
                Frame frame = list.get(j);

                if (TextUtils.isDigitsOnly(frame.resourceId)) {
                    // remove relies on Frame's equals, which Frame does not override, so each
                    // built-in frame object is dropped by identity.
                    framesToAdd.remove(frame);
                }
            }

            // A saved group whose title has no match in the new library contributes nothing, and
            // its frames are left out.
            for (int j = 0; j < newLibrary.groups.size(); j++) {
                if (newLibrary.groups.get(j).title.equals(existingGroups.get(i).title)) {
                    newLibrary.groups.get(j).frames.addAll(0, framesToAdd);
                    break;
                }
            }
        }

        return newLibrary;

    }

    public synchronized FrameLibrary loadLibrary(Context context) {
        FrameLibrary library = null;

        try {

            // A missing file makes openFileInput throw, so the first launch goes through the catch
            // with library still null.
            FileInputStream fis = context.openFileInput(fileName);
            ObjectInputStream is = new ObjectInputStream(fis);

            // A missing file, read error or class mismatch lands in the catch.
            library = (FrameLibrary) is.readObject();

            is.close();
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();

            // Whichever branch is taken, the library is written back at once.
            library = (library == null) ? createDefaultLibrary(context) : mergeLibrary(context, library) ;

            saveLibrary(context, library);

            return library;
        }

        // This line is reached only after a clean read, so the merge branch is the one taken.
        library = (library == null) ? createDefaultLibrary(context) : mergeLibrary(context, library) ;

        saveLibrary(context, library);

        return library;
    }

    /**
     * Overwrites the whole file. Any IOException, including the one thrown for an object in the
     * graph that is not Serializable, is printed and swallowed, so callers get no sign of failure.
     */
    public synchronized void saveLibrary(Context context, FrameLibrary library) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(library);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
