/*
 * Draws a faint full ring, then rotates the canvas so that angle 0 points up, and draws a gradient
 * arc whose sweep is proportional to the percent. Stroke width and bounds follow the view size.
 */
package me.thisone.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a faint full ring and over it, clockwise from the top, a gradient arc for the percent.
 */
public class ColorfulRingProgressView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(0x33FFFFFF);
        fgPaint.setStyle(Paint.Style.STROKE);
        fgPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPercent(int percent) {
        // Invalidate triggers the redraw with the new sweep.
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 240x240 view the stroke is 20px, and the oval is inset by 10 so the stroke stays
        // inside the bounds.
        float stroke = Math.min(w, h) / 12f;
        bgPaint.setStrokeWidth(stroke);
        fgPaint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
        fgPaint.setShader(new SweepGradient(w / 2f, h / 2f, 0xFFFFD740, 0xFFFF5252));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        canvas.save();
        // Rotating by -90 moves arc angle 0 from three o'clock to twelve o'clock, and the sweep
        // gradient turns with it.
        canvas.rotate(-90, getWidth() / 2f, getHeight() / 2f);
        // At percent 25 the sweep is 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, 0, 360 * percent / 100f, false, fgPaint);
        canvas.restore();
    }
}
