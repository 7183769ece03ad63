/*
 * Draws a task status with one stroked paint. The state field chooses between nothing, a
 * 270-degree arc and a circle with a tick scaled to the view's size. loadLoading and loadSuccess
 * only set the state and invalidate. onDraw does all the drawing and keeps the arc turning by
 * requesting the next frame itself.
 */
package com.elvitro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the state of a task: loadLoading() draws an arc that keeps turning, loadSuccess() a
 * circle with a tick.
 */
public class CustomStatusView extends View {
    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path tick = new Path();
    private int state = STATE_NONE;
    private int startAngle;

    public CustomStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF4CAF50);
        // The stroke is 4dp in pixels. onDraw insets the bounds by it so the edge of the stroke is
        // not clipped.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void loadLoading() {
        state = STATE_LOADING;
        invalidate();
    }

    public void loadSuccess() {
        state = STATE_SUCCESS;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        float w = getWidth(), h = getHeight();
        bounds.set(inset, inset, w - inset, h - inset);
        if (state == STATE_LOADING) {
            canvas.drawArc(bounds, startAngle, 270, false, paint);
            // The angle moves 10 degrees per drawn frame, so one full turn takes 36 frames and the
            // speed follows the frame rate.
            startAngle = (startAngle + 10) % 360;
            // Only this branch posts a new frame, so calling loadSuccess ends the animation loop.
            postInvalidateOnAnimation();
        } else if (state == STATE_SUCCESS) {
            canvas.drawOval(bounds, paint);
            tick.reset();
            tick.moveTo(w * 0.28f, h * 0.52f);
            tick.lineTo(w * 0.45f, h * 0.68f);
            tick.lineTo(w * 0.74f, h * 0.36f);
            canvas.drawPath(tick, paint);
        }
    }
}
