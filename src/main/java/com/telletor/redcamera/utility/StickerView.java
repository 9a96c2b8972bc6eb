/*
 * Keeps one Matrix that maps the bitmap onto the view and is changed only by touch. A drag adds a
 * translation, and dragging the turn handle scales and rotates about the image's centre. Corners
 * are recomputed from the matrix on every draw and touch, so the border and handles follow the
 * image. The mode picked on ACTION_DOWN decides what later moves do. The listener must be set
 * before a touch lands on the image or a handle, since it is called without a check.
 */
package com.telletor.redcamera.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fills its parent and draws its image at a position, scale and angle of its own, first centred.
 * In edit it draws a border, a delete handle on the image's first corner and a scale-and-turn
 * handle on the opposite one. A touch that misses the image and the handles is not taken, so a
 * sticker underneath gets it.
 */
public class StickerView extends View {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int TURN = 2;

    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint();
    private final Paint deletePaint = new Paint();
    private final Paint turnPaint = new Paint();
    /**
     * 12 dp converted to pixels. It is used for both drawing and hit testing, so the touch area
     * matches the drawn circle.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        this.handleRadius = 12 * getResources().getDisplayMetrics().density;
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        this.deletePaint.setColor(Color.rgb(229, 57, 53));
        this.turnPaint.setColor(Color.rgb(30, 136, 229));
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        centre();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private void centre() {
        // Before the first layout the width is 0, and centring waits for onSizeChanged. Sizes are
        // divided as floats: a 96 pixel image in a 400 by 300 view gets translate (152, 102).
        if (this.bitmap != null && getWidth() > 0) {
            this.matrix.setTranslate((getWidth() - this.bitmap.getWidth()) / 2f, (getHeight() - this.bitmap.getHeight()) / 2f);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only the first size change centres; later resizes keep the user's placement.
        if (oldWidth == 0) {
            centre();
        }
    }

    // The image's corners on the view: top left, top right, bottom right, bottom left.
    private float[] corners() {
        // Flattened x, y pairs, so after mapping c[0..1] is the delete handle's corner and c[4..5]
        // the turn handle's corner.
        float[] points = {0, 0, this.bitmap.getWidth(), 0, this.bitmap.getWidth(), this.bitmap.getHeight(), 0, this.bitmap.getHeight()};
        this.matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null) {
            return;
        }
        canvas.drawBitmap(this.bitmap, this.matrix, null);
        if (this.inEdit) {
            float[] c = corners();
            // Steps by pairs, and the modulo joins the last corner back to the first. For example,
            // i = 6 draws from c[6], c[7] to c[0], c[1].
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], this.borderPaint);
            }
            canvas.drawCircle(c[0], c[1], this.handleRadius, this.deletePaint);
            canvas.drawCircle(c[4], c[5], this.handleRadius, this.turnPaint);
        }
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // Handles exist only in edit, so outside it a touch on a corner falls through to the image
        // test.
        return this.inEdit && Math.hypot(x - handleX, y - handleY) <= this.handleRadius;
    }

    private boolean onImage(float x, float y) {
        // Maps the touch back into bitmap coordinates, so a scaled or rotated image is tested
        // against its real outline.
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= this.bitmap.getWidth() && point[1] <= this.bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (this.bitmap == null) {
                    return false;
                }
                float[] c = corners();
                // Delete is checked first, so it wins where the handle overlaps the image. It ends
                // the gesture's handling without setting a mode.
                if (onHandle(x, y, c[0], c[1])) {
                    this.operationListener.onDeleteClick();
                    return true;
                }
                if (onHandle(x, y, c[4], c[5])) {
                    this.mode = TURN;
                } else if (onImage(x, y)) {
                    this.mode = DRAG;
                    this.operationListener.onTop(this);
                    if (!this.inEdit) {
                        this.operationListener.onEdit(this);
                    }
                } else {
                    // Returning false lets the parent offer the touch to other children, and this
                    // view gets no further events of this gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == DRAG) {
                    this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                } else if (this.mode == TURN) {
                    // Scale and turn about the image's centre, following the handle.
                    float[] centre = {this.bitmap.getWidth() / 2f, this.bitmap.getHeight() / 2f};
                    this.matrix.mapPoints(centre);
                    // The ratio of the touch's distance from the centre now to its distance at the
                    // last event. Moving from 50 to 75 pixels away gives scale 1.5.
                    float scale = (float) (Math.hypot(x - centre[0], y - centre[1]) / Math.hypot(this.lastX - centre[0], this.lastY - centre[1]));
                    // The change in the touch's angle around the centre. With y pointing down,
                    // atan2 and postRotate both count clockwise as positive.
                    float degrees = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(this.lastY - centre[1], this.lastX - centre[0]));
                    this.matrix.postScale(scale, scale, centre[0], centre[1]);
                    this.matrix.postRotate(degrees, centre[0], centre[1]);
                }
                invalidate();
                break;
            default:
                // Up, cancel and other actions end the gesture, so moves do nothing until the next
                // down.
                this.mode = NONE;
                break;
        }
        // Updated for every handled event, including the down, so the first move is measured from
        // the down point.
        this.lastX = x;
        this.lastY = y;
        return true;
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
