/*
 * Follows the launch path as a chain. It builds the launcher activity and answers an image capture
 * request with the decoded photo. It idles the main looper, then builds whatever that activity
 * started next, until one starts nothing. The last activity reached has its window's decor view
 * drawn into a PNG.
 */
package com.telletor.redcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as Android does, through the manifest's launcher intent. The system
 * camera's stand-in answers its request with the photo in -Dphoto (stubs/sample.jpg by default).
 * Each activity started is followed, and the screen reached is written to target/screenshot.png.
 * Not part of the test suite: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = BitmapFactory.decodeFile(System.getProperty("photo", "stubs/sample.jpg"));
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (next != null) {
            // The component named in each started intent decides which class to build, so any
            // activity in the chain is followed without being named here.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Started " + activity.getClass().getSimpleName());
            ShadowActivity shadow = shadowOf(activity);
            // Only peeks, so a start that is not a capture request stays queued for
            // getNextStartedActivity below.
            ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
            if (request != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
                shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The capture request was already taken above, so this returns what the answer
            // started. Null ends the loop, leaving the last activity in activity.
            next = shadow.getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to target/screenshot.png");
    }
}
