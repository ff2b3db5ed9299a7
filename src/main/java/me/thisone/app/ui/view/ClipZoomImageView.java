/*
 * Uses matrix scaling: fitImage picks the smallest scale at which the picture covers the view and
 * centres it. Pinch scales about the gesture focus, clamped between that scale and MAX_ZOOM times
 * it. A drag moves the picture by the centroid of all pointers. After each change, applyMatrix
 * pulls edges back out of the view, and clip() draws the view into a bitmap.
 */
package me.thisone.app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture always covers the view: pinch to zoom (up to 4 times the covering
 * scale), drag to move; clip() returns what the view shows.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * A multiple of minScale, not an absolute scale.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer reused by onScale to read the current scale without allocating.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private float minScale = 1f;
    private float lastX, lastY;
    /**
     * A change in finger count re-anchors the drag; without this, the centroid would jump and the
     * picture would leap.
     */
    private int lastPointerCount;

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the size is 0, and fitImage returns early; this call fits the picture once
        // a real size is known.
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // For a 1080x1080 view and a 2000x1000 image, the scale is max(0.54, 1.08) = 1.08, giving
        // 2160x1080; the translate is then (-540, 0), which centres it.
        minScale = Math.max(getWidth() / (float) dw, getHeight() / (float) dh);
        matrix.setScale(minScale, minScale);
        matrix.postTranslate((getWidth() - dw * minScale) / 2, (getHeight() - dh * minScale) / 2);
        setImageMatrix(matrix);
    }

    /** Moves the picture back so that no edge of it lies inside the view. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // Since the scale never drops below the covering scale, the picture is at least as wide as
        // the view, and at most one horizontal edge can lie inside it.
        float dx = r.left > 0 ? -r.left : (r.right < getWidth() ? getWidth() - r.right : 0);
        float dy = r.top > 0 ? -r.top : (r.bottom < getHeight() ? getHeight() - r.bottom : 0);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        matrix.getValues(values);
        float current = values[Matrix.MSCALE_X];
        // With minScale 1.08 the cap is 4.32; at current scale 4.0 and factor 1.2 the target of
        // 4.8 clamps to 4.32, so postScale applies 1.08.
        float target = Math.max(minScale, Math.min(current * detector.getScaleFactor(), minScale * MAX_ZOOM));
        matrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
        applyMatrix();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to move, default touch handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event, so a pinch and a drag can act in the same move.
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Every MotionEvent has at least one pointer, so count is never 0.
        x /= count;
        y /= count;
        // On the first event of a new finger count, lastX and lastY equal x and y, so that move
        // translates by zero.
        if (count != lastPointerCount) {
            lastPointerCount = count;
            lastX = x;
            lastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                applyMatrix();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the count forces the next gesture to re-anchor on its first event.
                lastPointerCount = 0;
                break;
        }
        // Consuming every event keeps the gesture stream flowing to this view.
        return true;
    }

    public Bitmap clip() {
        // The view must already be laid out: a zero width or height makes createBitmap throw. The
        // bitmap holds exactly what the current matrix shows.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
