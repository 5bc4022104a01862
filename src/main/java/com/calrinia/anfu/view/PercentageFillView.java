/*
 * Draws a bar that fills from the bottom up in proportion to a percentage from 0 to 100, with a
 * grey outline around the whole view. setPercentage clamps the value and triggers a redraw, and
 * onDraw picks the fill colour by threshold each time it paints.
 */
package com.calrinia.anfu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PercentageFillView extends View {

    private Paint fillPaint;
    private Paint borderPaint;
    private float percentage = 0f;

    public PercentageFillView(Context context) {
        super(context);
        init();
    }

    public PercentageFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PercentageFillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY); // 边框颜色
        borderPaint.setStrokeWidth(2); // 边框宽度
        borderPaint.setStyle(Paint.Style.STROKE); // 边框样式
    }

    /**
     * Out-of-range values are clamped, so -5 is stored as 0 and 130 as 100.
     */
    public void setPercentage(float percentage) {
        if (percentage < 0) {
            percentage = 0;
        }
        this.percentage = percentage > 100 ? 100 : percentage;
        invalidate();
    }

    public float getPercentage() {
        return percentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Before layout gives the view a size there is nothing to draw.
        if (width <= 0 || height <= 0) return;
        // For a height of 200 and 35 percent, fillHeight is 70. The rectangle then spans y 130 to
        // 200. The orange branch is chosen because 35 is at least 20 but below 50.
        float fillHeight = height * percentage / 100f;
        if (percentage >= 50) {
            fillPaint.setColor(Color.GREEN);
        } else if (percentage >= 20) {
            fillPaint.setColor(Color.parseColor("#FFA500"));
        } else {
            fillPaint.setColor(Color.RED);
        }
        canvas.drawRect(0, height - fillHeight, width, height, fillPaint);
        // 绘制边框
        canvas.drawRect(0, 0, width, height, borderPaint);
    }
}
