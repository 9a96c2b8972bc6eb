/*
 * Robolectric tests of the FrameStore singleton and of Frame thumbnails. loadLibrary returns a
 * library of sticker and frame groups and leaves a "FramesList" file in the app's files directory.
 * saveLibrary writes edits that a later loadLibrary returns. Frame.loadImage puts a colour
 * placeholder into an ImageView at once, then later replaces it with a TransitionDrawable whose
 * second layer is the frame's drawable resource. That replacement arrives through the main looper,
 * which the test idles by hand.
 */
package com.telletor.redcamera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telletor.redcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void libraryIsBuiltSavedAndReadBack() {
        // The same checks run on two successive loads, so whatever the second load returns must
        // match the first.
        for (int load = 0; load < 2; load++) {
            FrameLibrary library = FrameStore.getInstance().loadLibrary(context);
            assertTrue(new File(context.getFilesDir(), "FramesList").exists());
            assertEquals(1, library.stickers.size());
            assertEquals(1, library.groups.size());
            FrameGroup grid = library.groups.get(0);
            assertEquals("Grid", grid.title);
            assertEquals(11, grid.frames.size());
            // Indices 0 and 1 are portrait, 2 is square and 5 is landscape in the default Grid
            // group.
            assertEquals(Frame.Orientation.PORTRAIT, grid.frames.get(0).orientation);
            assertEquals(Frame.Orientation.PORTRAIT, grid.frames.get(1).orientation);
            assertEquals(Frame.Orientation.SQUARE, grid.frames.get(2).orientation);
            assertEquals(Frame.Orientation.LANDSCAPE, grid.frames.get(5).orientation);
        }

        FrameLibrary library = FrameStore.getInstance().loadLibrary(context);
        // Appends a twelfth frame whose resourceId is a path string, unlike the default frames,
        // whose ids are numeric.
        library.groups.get(0).frames.add(new Frame(11, new ArrayList<FrameSpec>(), "mine", "frames/mine.png", 450, 450, 1));
        FrameStore.getInstance().saveLibrary(context, library);
        ArrayList<Frame> frames = FrameStore.getInstance().loadLibrary(context).groups.get(0).frames;
        assertEquals(12, frames.size());
        // The frame appended at the end is expected back at index 0, so a reload does not keep the
        // saved list order.
        assertEquals("frames/mine.png", frames.get(0).resourceId);
    }

    @Test
    public void thumbnailShowsThePlaceholderThenTheFrameDrawableAndIgnoresANonNumericId() throws InterruptedException {
        Frame frame = FrameStore.getInstance().loadLibrary(context).groups.get(0).frames.get(2);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
        // Index 2 of Grid is used; its resourceId parses as a drawable resource id.
        frame.loadImage(imageView, context, 100);
        // The placeholder is in place as soon as loadImage returns, before any looper work runs.
        assertEquals(R.color.graydark, shadowOf(imageView.getDrawable()).getCreatedFromResId());
        // Polls at most 1000 times, 10 ms apart (about 10 s), idling the main looper each time so
        // posted work can install the TransitionDrawable. It stops as soon as one appears.
        for (int wait = 0; wait < 1000 && !(imageView.getDrawable() instanceof TransitionDrawable); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Layer 1 is the end state of the transition, drawn here into a single pixel to compare
        // with pixel (0, 0) of the decoded resource.
        Drawable loaded = ((TransitionDrawable) imageView.getDrawable()).getDrawable(1);
        loaded.setBounds(0, 0, 1, 1);
        loaded.draw(new Canvas(shown));
        Bitmap expected = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(frame.resourceId));
        assertEquals(expected.getPixel(0, 0), shown.getPixel(0, 0));

        // A non-numeric id must neither throw nor set even the placeholder.
        frame.resourceId = "frame3";
        ImageView untouched = new ImageView(context);
        frame.loadImage(untouched, context, 100);
        // Checked at once, without idling the looper.
        assertNull(untouched.getDrawable());
    }
}
