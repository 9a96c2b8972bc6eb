/*
 * Robolectric tests of the camera launch and the edit screen, drawn with native graphics so that
 * pixel checks are real. Each test puts a fresh 80 by 60 single-colour photo into CameraActivity's
 * static fields and builds ProEditActivity through its lifecycle. It then clicks views and checks
 * the overlay frame's children, dialogs and toasts. Work posted to the main looper runs only when
 * idle() is called, so each click that opens a dialog is followed by it.
 */
package com.telletor.redcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.telletor.redcamera.Activity.ProEditActivity;
import com.telletor.redcamera.magic.constants.FilterConstants;
import com.telletor.redcamera.magic.ui.CameraActivity;
import com.telletor.redcamera.utility.StickerView;
import com.telletor.redcamera.utility.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {

    /**
     * A plain colour keeps the centre pixel predictable, so any filter that changes colours
     * changes that pixel.
     */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        return photo;
    }

    static ProEditActivity editScreen(Intent intent) {
        // Both static fields are set, as CameraActivity does after a capture, because the edit
        // screen is built here without the camera.
        CameraActivity.capturedBitmap = photo();
        CameraActivity.lastBitmap = CameraActivity.capturedBitmap;
        return Robolectric.buildActivity(ProEditActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherTakesAPhotoAndOpensTheEditScreenWithIt() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(camera);
        Intent request = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap photo = photo();
        // Answers the capture request as the camera would, with the bitmap under the extra key
        // data that onActivityResult reads.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(ProEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(camera.isFinishing());

        ProEditActivity activity = Robolectric.buildActivity(ProEditActivity.class, edit).setup().get();
        ImageView preview = activity.findViewById(R.id.imgView);
        // assertSame shows that the very bitmap object reaches the preview.
        assertSame(photo, ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void cancelledCameraFinishesWithoutEditing() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(camera);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // No edit screen is started when the result is not OK.
        assertEquals(null, shadow.getNextStartedActivity());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void backStartsTheCameraAgainAndSystemBackFinishes() {
        ProEditActivity activity = editScreen(null);
        activity.findViewById(R.id.back).performClick();
        // The back button restarts the camera but leaves the edit screen open; only system back
        // finishes it.
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterOptionShowsTheListAndAPickedFilterChangesThePreview() {
        ProEditActivity activity = editScreen(null);
        RecyclerView list = activity.findViewById(R.id.rvFilters);
        View option = activity.findViewById(R.id.photo_beauty);
        option.performClick();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(FilterConstants.FILTER_TYPES.length, list.getAdapter().getItemCount());

        ImageView preview = activity.findViewById(R.id.imgView);
        int before = centrePixel(preview);
        // Item 1 is the second filter type, so that type must change the photo's colour for the
        // centre pixel to differ.
        list.getChildAt(1).performClick();
        assertNotEquals(before, centrePixel(preview));

        // A second click on the same option hides the list again.
        option.performClick();
        assertEquals(View.GONE, list.getVisibility());
    }

    private static int centrePixel(View view) {
        // Draws the view as displayed, so the check covers what the user sees, not only the bitmap
        // the view holds.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void doneAddsTheTypedTextInThePickedFontAndColour() {
        ProEditActivity activity = editScreen(null);
        activity.findViewById(R.id.Photo_texts).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hello world");
        GridView fonts = dialog.findViewById(R.id.gvfontlist);
        // Position 2 picks the third font and position 6 the seventh colour. The colour's int
        // value is read back, so the test depends on no particular palette.
        fonts.performItemClick(null, 2, 2);
        GridView colours = dialog.findViewById(R.id.gvcolorlist);
        colours.performItemClick(null, 6, 6);
        int colour = (Integer) colours.getItemAtPosition(6);
        dialog.findViewById(R.id.iv_done).performClick();

        FrameLayout overlay = activity.findViewById(R.id.frm_layout);
        View added = overlay.getChildAt(overlay.getChildCount() - 1);
        assertTrue(added instanceof TextStickerView);
        // The new sticker becomes the selected text view, and its rendered bitmap must hold at
        // least one pixel of exactly the picked colour.
        assertSame(added, ProEditActivity.selectedTextView);
        assertFalse(dialog.isShowing());
        Bitmap text = ProEditActivity.textBitmap;
        int[] pixels = new int[text.getWidth() * text.getHeight()];
        text.getPixels(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
        boolean found = false;
        for (int pixel : pixels) {
            found |= pixel == colour;
        }
        assertTrue(found);
    }

    @Test
    public void doneWithEmptyTextKeepsTheDialogOpen() {
        ProEditActivity activity = editScreen(null);
        FrameLayout overlay = activity.findViewById(R.id.frm_layout);
        int children = overlay.getChildCount();
        activity.findViewById(R.id.Photo_texts).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(children, overlay.getChildCount());
    }

    @Test
    public void stickersAreAddedSelectedMovedAndDeleted() {
        ProEditActivity activity = editScreen(null);
        FrameLayout overlay = activity.findViewById(R.id.frm_layout);
        int children = overlay.getChildCount();
        // Positions 0 and 1 add the first two stickers, and each pick closes its dialog.
        for (int position = 0; position < 2; position++) {
            activity.findViewById(R.id.Photo_Stickers).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((GridView) dialog.findViewById(R.id.gridStickerList)).performItemClick(null, position, position);
            assertFalse(dialog.isShowing());
        }
        idle();
        assertEquals(children + 2, overlay.getChildCount());
        StickerView first = (StickerView) overlay.getChildAt(children);
        // Both are centred: a little inside their shared top left corner is the delete handle.
        float x = (overlay.getWidth() - 96) / 2f + 2;
        float y = (overlay.getHeight() - 96) / 2f + 2;

        // The first tap hits the top sticker's delete handle and removes the second sticker,
        // leaving the first at its index.
        tap(overlay, x, y, x, y);
        assertEquals(children + 1, overlay.getChildCount());
        assertSame(first, overlay.getChildAt(children));
        // The first sticker is not in edit yet, so its corner counts as image: this tap selects it
        // instead of deleting it.
        tap(overlay, x, y, x, y);
        assertEquals(children + 1, overlay.getChildCount());
        // Drags from inside the image by (40, 30), so the delete handle moves to about (x + 38, y
        // + 28), within reach of the last tap.
        tap(overlay, x + 20, y + 20, x + 60, y + 50);
        tap(overlay, x + 40, y + 30, x + 40, y + 30);
        assertEquals(children, overlay.getChildCount());
    }

    // A touch from one point to another, as down, move and up.
    static void tap(View view, float x, float y, float toX, float toY) {
        // All three events share one down time, marking them as one gesture.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
