/*
 * Starts the system camera. On a successful result it stores the returned bitmap in two shared
 * static fields and opens ProEditActivity. After any result it closes itself.
 */
package com.telletor.redcamera.magic.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telletor.redcamera.Activity.ProEditActivity;

/**
 * Asks the system camera for a photo and opens the edit screen with it.
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    public static Bitmap capturedBitmap;
    public static Bitmap lastBitmap;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only on a fresh start, so recreating the activity does not start another capture.
        if (bundle == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            capturedBitmap = (Bitmap) data.getExtras().get("data");
            lastBitmap = capturedBitmap;
            startActivity(new Intent(this, ProEditActivity.class));
        }
        // Runs for cancelled results too, so after any result this activity closes.
        finish();
    }
}
