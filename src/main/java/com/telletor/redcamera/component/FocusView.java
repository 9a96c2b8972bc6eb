/*
 * Draws a white mask over the whole view except a centered rectangle with the aspect ratio of the
 * current FrameSpec. setFrame stores the spec and asks for a redraw, and onDraw uses scaleToFit to
 * size the opening to the canvas before painting everything around it.
 */
package com.telletor.redcamera.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.telletor.redcamera.model.FrameSpec;

public class FocusView extends View {

    private Paint maskPaint;
    private Paint strokePaint;

    private FrameSpec frame;
    private Path path;


    public FocusView(Context context) {
        super(context);
        initPaints();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Finds the largest size with the source's aspect ratio that fits inside the destination,
     * trying the full width first and then the full height. Example: a 450x600 source in 1080x1200
     * has aspect 0.75, and full width gives a height of 1440, which is too tall, so the result is
     * 900x1200; both values are truncated to int.
     */
    private Point scaleToFit(final Point source, final Point destination) {

        final float aspect = (float) (source.x) / (float) (source.y);

        // Try fitting width first
        float outWidth = destination.x;
        float outHeight = outWidth / aspect;

        if (outHeight > destination.y) {

            // Nope, fit to height instead
            outHeight = destination.y;
            outWidth = outHeight * aspect;
        }

        return new Point((int) outWidth, (int) outHeight);
    }

    private void initPaints() {
        path = new Path();

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setStrokeWidth(10);
        strokePaint = new Paint();
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(10);



    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.path.reset();

        // The path is already reset, so returning here leaves the view blank; a zero-size spec
        // takes this route.
        if(frame == null || frame.width == 0){ return;}

        Point size = scaleToFit(new Point(frame.width.intValue(), frame.height.intValue()), new Point(canvas.getWidth(), canvas.getHeight()));

        path.addRect(canvas.getWidth()/2 - size.x/2, canvas.getHeight()/2 - size.y/2, canvas.getWidth()/2 + size.x/2, canvas.getHeight()/2 + size.y/2 , Path.Direction.CW);
        // Inverse fill makes the path cover everything outside the rectangle, so the clip below
        // limits drawColor to the area around the opening.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawPath(path, strokePaint);
        canvas.clipPath(path);
        canvas.drawColor(Color.parseColor("#ffffff"));

    }

    public void setFrame(FrameSpec frame) {
        this.frame = frame;
        invalidate();
    }
}
