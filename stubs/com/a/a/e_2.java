// Stand-in for the image loading library the app calls: no cache, no background work; it hands the
// placeholder and then the image resource straight to the ImageView.
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

public class e_2 {
    private Integer resourceId;
    private int placeholderId;

    public static e_2 b(Context context) {
        return new e_2();
    }

    public e_2 a(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public e_2 a(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public void a(ImageView imageView) {
        imageView.setImageResource(placeholderId);
        imageView.setImageResource(resourceId);
    }
}
