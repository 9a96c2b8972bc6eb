// Stand-in for the GPU filter renderer's preview view (the renderer is not rebuilt here): an
// ImageView that shows its picture through the chosen filter type's colour matrix.
package com.seu.magicfilter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seu.magicfilter.filter.helper.MagicFilterType;

public class MagicImageView extends ImageView {
    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(MagicFilterType filter) {
        setColorFilter(filter.colorFilter());
    }
}
