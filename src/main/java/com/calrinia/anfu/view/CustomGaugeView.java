/*
 * Draws a ring gauge inside the largest square that fits within the padding, centered in the view.
 * setProgress clamps the value and invalidates the view; onDraw then strokes the grey track, a
 * blue arc over the same start angle whose length is proportional to the progress, and the rounded
 * value as text in the bottom gap. Every constructor calls init, which configures the three paints
 * once, with stroke width and text size scaled by the screen density.
 */
package com.calrinia.anfu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge: a 270 degree grey track open at the bottom, a blue arc for the progress within
 * 0..100, and the progress value as text in the gap.
 */
public class CustomGaugeView extends View {
    /**
     * Canvas angles run clockwise from the positive x axis: 135 degrees is lower left, and 135 +
     * 270 = 405, which is 45 degrees at lower right, leaving a 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final float MAX = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0f;

    public CustomGaugeView(Context context) {
        super(context);
        init();
    }

    public CustomGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 10 dp stroke: at density 2 it is 20 px, and onDraw insets the oval by half of that, 10
        // px, so the stroke stays inside the square.
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(10 * density);
        progressPaint.setColor(Color.parseColor("#2E6BE6"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(float progress) {
        // setProgress(120) stores 100 and setProgress(-5) stores 0, so the sweep drawn below never
        // exceeds 270 degrees or goes negative.
        this.progress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawArc centers the stroke on the oval's edge, so the oval is inset by half the stroke
        // width to keep the whole stroke inside the square.
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Skips drawing when the square is no wider than the stroke, which includes a zero-size
        // view before layout, since the inset oval would be empty or inverted.
        if (size <= 2 * half) return;
        // Centers the square in the padded area: for a 300 by 200 view with no padding, size is
        // 200, left is 50 and top is 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (progress > 0) {
            // The sweep comes from the clamped progress: 50 gives 270 * 50 / 100 = 135 degrees; at
            // 0 no arc is drawn, so only the track shows.
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
        }
        // Math.round shows a whole number, so 49.5 displays 50; the baseline is the oval's bottom
        // minus the descent, so the text ends at the oval's bottom edge, inside the gap.
        canvas.drawText(String.valueOf(Math.round(progress)), oval.centerX(), oval.bottom - textPaint.descent(), textPaint);
    }
}
