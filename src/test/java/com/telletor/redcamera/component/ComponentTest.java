/*
 * Robolectric tests for two UI components, using native graphics so that drawing yields real
 * pixels. FocusView draws a white mask over the whole view except a centred transparent window. A
 * SwipeTouchListener subclass turns synthetic touch sequences into direction and tap callbacks.
 * The draw helper turns a laid-out view into a bitmap whose pixels the asserts read, and the swipe
 * helper feeds one complete gesture per call.
 */
package com.telletor.redcamera.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telletor.redcamera.model.FrameSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode is what makes Canvas drawing rasterise; without it getPixel would not
 * reflect what the view drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The bitmap takes the view's laid-out size, so layout must run first: Bitmap.createBitmap
     * throws for a zero width or height.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void focusViewMasksAllButACentredRectangleOfTheFrameAspect() {
        FocusView view = new FocusView(context, null);
        view.layout(0, 0, 300, 400);
        // The window expected is 300 by 300, as wide as the view and centred vertically: (400 −
        // 300) / 2 = 50. So rows 50 to 349 are clear, and rows 49 and 350 are the first mask rows.
        view.setFrame(new FrameSpec(0, 0, 450, 450, 0));
        Bitmap mask = draw(view);
        assertEquals(Color.WHITE, mask.getPixel(150, 49));
        assertEquals(Color.TRANSPARENT, mask.getPixel(150, 50));
        assertEquals(Color.TRANSPARENT, mask.getPixel(150, 349));
        assertEquals(Color.WHITE, mask.getPixel(150, 350));
        // Column 0 at mid-height being clear shows the window reaches the left edge.
        assertEquals(Color.TRANSPARENT, mask.getPixel(0, 200));

        // With no frame nothing is masked, so a row near the top that lay under the mask before is
        // now transparent.
        view.setFrame(null);
        assertEquals(Color.TRANSPARENT, draw(view).getPixel(150, 10));
    }

    @Test
    public void swipeListenerReportsFlingsAndTapsButNotShortFlings() {
        final List<String> calls = new ArrayList<>();
        View view = new View(context);
        // Each callback records its own name, so the list holds both which callbacks fired and
        // their order.
        view.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                calls.add("left");
            }

            @Override
            public void onSwipeRight() {
                calls.add("right");
            }

            @Override
            public void onSwipeUp() {
                calls.add("up");
            }

            @Override
            public void onSwipeDown() {
                calls.add("down");
            }

            @Override
            public void onSingleTap() {
                calls.add("tap");
            }
        });
        swipe(view, -200, 0);
        swipe(view, 200, 0);
        // A negative dy moves toward the top of the screen, because screen y grows downward.
        swipe(view, 0, -200);
        swipe(view, 0, 200);
        // A 60 pixel move is expected to give no callback at all, neither a swipe nor a tap.
        swipe(view, -60, 0);
        // Down, moves and up all at (300, 300): no displacement, which must count as a tap.
        swipe(view, 0, 0);
        assertEquals(List.of("left", "right", "up", "down", "tap"), calls);
    }

    // Down at (300, 300), moves in five steps of 10 ms to (300 + dx, 300 + dy), then up.
    private static void swipe(View view, float dx, float dy) {
        // Every event shares the same down time, so the listener sees one gesture; the event times
        // are synthetic and nothing actually waits.
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int step = 1; step <= 5; step++) {
            // Positions advance linearly. For dx = −200, step 3 puts x at 300 − 200 × 3 / 5 = 180.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, 300 + dx * step / 5, 300 + dy * step / 5, 0));
        }
        // The up comes 10 ms after the last move, at the final position.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }
}
