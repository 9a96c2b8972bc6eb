package com.telletor.redcamera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FrameStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void libraryIsBuiltSavedAndReadBack() {
        for (int load = 0; load < 2; load++) {
            FrameLibrary library = FrameStore.getInstance().loadLibrary(context);
            assertTrue(new File(context.getFilesDir(), "FramesList").exists());
            assertEquals(1, library.stickers.size());
            assertEquals(1, library.groups.size());
            FrameGroup grid = library.groups.get(0);
            assertEquals("Grid", grid.title);
            assertEquals(11, grid.frames.size());
            assertEquals(Frame.Orientation.PORTRAIT, grid.frames.get(0).orientation);
            assertEquals(Frame.Orientation.PORTRAIT, grid.frames.get(1).orientation);
            assertEquals(Frame.Orientation.SQUARE, grid.frames.get(2).orientation);
            assertEquals(Frame.Orientation.LANDSCAPE, grid.frames.get(5).orientation);
        }

        FrameLibrary library = FrameStore.getInstance().loadLibrary(context);
        library.groups.get(0).frames.add(new Frame(11, new ArrayList<FrameSpec>(), "mine", "frames/mine.png", 450, 450, 1));
        FrameStore.getInstance().saveLibrary(context, library);
        ArrayList<Frame> frames = FrameStore.getInstance().loadLibrary(context).groups.get(0).frames;
        assertEquals(12, frames.size());
        assertEquals("frames/mine.png", frames.get(0).resourceId);
    }

    @Test
    public void thumbnailShowsTheFrameDrawableAndIgnoresANonNumericId() {
        Frame frame = FrameStore.getInstance().loadLibrary(context).groups.get(0).frames.get(2);
        ImageView imageView = new ImageView(context);
        frame.loadImage(imageView, context, 100);
        assertEquals(Integer.parseInt(frame.resourceId), shadowOf(imageView.getDrawable()).getCreatedFromResId());

        frame.resourceId = "frame3";
        ImageView untouched = new ImageView(context);
        frame.loadImage(untouched, context, 100);
        assertNull(untouched.getDrawable());
    }
}
