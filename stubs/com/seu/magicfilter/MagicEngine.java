// Stand-in for the GPU filter renderer's engine (the renderer is not rebuilt here): it writes the
// picture its view was given, at the picture's own size and through the view's current filter.
package com.seu.magicfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.seu.magicfilter.helper.SavePictureTask;
import com.seu.magicfilter.widget.MagicImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class MagicEngine {
    private final MagicImageView view;

    private MagicEngine(MagicImageView view) {
        this.view = view;
    }

    public static class Builder {
        public MagicEngine build(MagicImageView view) {
            return new MagicEngine(view);
        }
    }

    /**
     * Runs on the calling thread and calls onSaved before returning, where the library saves in a
     * background task. A write failure is thrown as UncheckedIOException.
     */
    public void savePicture(File file, SavePictureTask.OnPictureSaveListener listener) {
        Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap filtered = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(view.getColorFilter());
        new Canvas(filtered).drawBitmap(picture, 0, 0, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            filtered.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        listener.onSaved(file.getPath());
    }
}
