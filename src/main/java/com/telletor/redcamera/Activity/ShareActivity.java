/*
 * Reads ProEditActivity.savedImagePath once, in onCreate, and decodes that file into the preview.
 * Each tap on the share button then offers the same file to the system chooser as a JPEG stream.
 */
package com.telletor.redcamera.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.telletor.redcamera.R;

import java.io.File;

/**
 * Shows the picture that ProEditActivity saved last and shares it with ACTION_SEND.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share);
        // The path is read only when the screen is created, so it must be set before this activity
        // starts. The click handler reuses this same File.
        final File savedFile = new File(ProEditActivity.savedImagePath);
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(savedFile.getPath()));
        findViewById(R.id.share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
                startActivity(Intent.createChooser(intent, "Share"));
            }
        });
    }
}
