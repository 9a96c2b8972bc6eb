/*
 * Robolectric tests of saving from the edit screen and of the share screen that follows. The save
 * helper adds one sticker and taps save. It then sleeps and idles the main looper in turns until
 * the activity finishes, because the save task does not end within the click. The tests then
 * inspect the app's files folder, the picture folder under external storage and the static
 * savedImagePath.
 */
package com.telletor.redcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.telletor.redcamera.Activity.ProEditActivity;
import com.telletor.redcamera.Activity.ShareActivity;
import com.telletor.redcamera.common.AppConstants;
import com.telletor.redcamera.utility.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    // Puts sticker s1 on the picture, taps save and waits for the save task to end.
    private static ProEditActivity save(Intent intent) throws InterruptedException {
        ProEditActivity activity = EditScreenTest.editScreen(intent);
        activity.findViewById(R.id.Photo_Stickers).performClick();
        EditScreenTest.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(R.id.gridStickerList)).performItemClick(null, 0, 0);
        EditScreenTest.idle();
        activity.findViewById(R.id.save).performClick();
        // At most 200 rounds of 10 ms, about 2 seconds. If saving never finishes, the loop gives
        // up and the asserts that follow fail instead of hanging.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            EditScreenTest.idle();
        }
        return activity;
    }

    @Test
    public void saveWritesThePictureWithItsStickerAndOpensTheShareScreen() throws Exception {
        ProEditActivity activity = save(null);
        assertTrue(activity.isFinishing());
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one filtered_ file shows that the default save called getOutputFile once.
        File[] filtered = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("filtered_"));
        assertEquals(1, filtered.length);

        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
        File[] saved = folder.listFiles();
        // The folder must hold only this picture, and its path must be the one kept for the share
        // screen.
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), ProEditActivity.savedImagePath);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        ImageView result = activity.findViewById(R.id.abcd);
        // The drawable's bounds mapped through the image matrix give the size shown on screen, and
        // the saved picture must match it within one pixel.
        RectF drawn = new RectF(result.getDrawable().getBounds());
        result.getImageMatrix().mapRect(drawn);
        assertEquals(drawn.width(), picture.getWidth(), 1);
        assertEquals(drawn.height(), picture.getHeight(), 1);

        // (48, 48) is the centre of the 96 pixel sticker s1, which was centred over the picture.
        // So the picture's centre should show the sticker's colour, each channel within 12 to
        // allow for JPEG loss.
        int sticker = BitmapFactory.decodeResource(activity.getResources(), R.drawable.s1).getPixel(48, 48);
        int centre = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertEquals(Color.red(sticker), Color.red(centre), 12);
        assertEquals(Color.green(sticker), Color.green(centre), 12);
        assertEquals(Color.blue(sticker), Color.blue(centre), 12);
    }

    @Test
    public void saveWritesTheResultFileWhenAResultIsAskedFor() throws Exception {
        ProEditActivity activity = save(new Intent().putExtra("PROVIDE_RESULT", true));
        // With PROVIDE_RESULT set, the picture goes to result.jpg and no filtered_ file is made.
        assertTrue(ImageUtils.getInstance().getResultFile(activity).exists());
        assertEquals(0, activity.getFilesDir().listFiles((dir, name) -> name.startsWith("filtered_")).length);
    }

    @Test
    public void shareScreenShowsTheSavedPictureAndSendsIt() throws Exception {
        Intent next = shadowOf(save(null)).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        // Compares widths only, against a fresh decode of the same file.
        assertEquals(BitmapFactory.decodeFile(ProEditActivity.savedImagePath).getWidth(), shown.getWidth());

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(ProEditActivity.savedImagePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void trimKeepsContentFromTheFirstColumnToTheLastRowAndABlankBitmapWhole() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // Fills a 5 by 5 blue block at columns 0 to 4 and rows 3 to 7, leaving the rest
        // transparent.
        for (int x = 0; x < 5; x++) {
            for (int y = 3; y < 8; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        Bitmap trimmed = ProEditActivity.trimTransparentBorder(bitmap);
        assertEquals(5, trimmed.getWidth());
        assertEquals(5, trimmed.getHeight());
        // After trimming, rows 0 to 2 are gone, so the block's top left corner becomes pixel (0,
        // 0).
        assertEquals(Color.BLUE, trimmed.getPixel(0, 0));

        Bitmap blank = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap keeps its full 10 pixel width.
        assertEquals(10, ProEditActivity.trimTransparentBorder(blank).getWidth());
    }
}
