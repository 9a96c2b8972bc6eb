/*
 * Bundles bitmap helpers behind one lazily created instance. They give file locations in the app's
 * private files folder, draw a view into a new bitmap, layer a photo over a background and write a
 * bitmap as JPEG. The instance holds no state, so each call works only on its arguments.
 */
package com.telletor.redcamera.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static ImageUtils instance;

    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * A new file in the app's own storage for the filtered photo.
     */
    public File getOutputFile(Context context) {
        // The millisecond timestamp gives each call a new name, so repeated saves do not overwrite
        // each other.
        return new File(context.getFilesDir(), "filtered_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The one file that a caller who asked for PROVIDE_RESULT reads afterwards.
     */
    public File getResultFile(Context context) {
        return new File(context.getFilesDir(), "result.jpg");
    }

    public Bitmap getBitmapFromView(View view) {
        // Sized to the view's current layout, so it must be called after layout; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The background's size, the background drawn first and the photo over it at x = -offset.
     */
    public Bitmap mergeBitmaps(Bitmap photo, Bitmap background, int offset) {
        Bitmap merged = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(background, 0, 0, null);
        // A negative x shifts the photo left. For example, offset 20 puts the photo's column 20 at
        // the merged bitmap's column 0. Parts outside the background are clipped.
        canvas.drawBitmap(photo, -offset, 0, null);
        return merged;
    }

    /**
     * Write failures are only printed, as in ProEditActivity.saveImageInCache.
     */
    public void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
