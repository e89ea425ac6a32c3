// Stand-in for RangeSeekBar (com.jaygoo.widget.RangeSeekBar): a plain two-thumb range view.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private final SeekBar left = new SeekBar(this);
    private final SeekBar right = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private float min = 0;
    private float max = 100;
    private float minInterval = 0;
    private OnRangeChangedListener listener;
    private SeekBar dragging;

    /**
     * The rsb_ XML attributes are ignored here, unlike the library, which reads range, colors and
     * sizes from them.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        right.value = max;
    }

    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        setProgress(left.value, right.value);
    }

    public void setProgress(float leftValue, float rightValue) {
        left.value = clamp(leftValue, min, max);
        right.value = clamp(rightValue, left.value, max);
        changed(false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public SeekBar getLeftSeekBar() {
        return left;
    }

    public SeekBar getRightSeekBar() {
        return right;
    }

    private void changed(boolean fromUser) {
        if (listener != null) listener.onRangeChanged(this, left.value, right.value, fromUser);
        invalidate();
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private float xOf(float value) {
        float pad = 24 * dp;
        return pad + (getWidth() - 2 * pad) * (max > min ? (value - min) / (max - min) : 0);
    }

    private float valueOf(float x) {
        float pad = 24 * dp;
        return min + (max - min) * clamp((x - pad) / Math.max(1, getWidth() - 2 * pad), 0, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), resolveSize((int) (56 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - 16 * dp;
        float lx = xOf(left.value);
        float rx = xOf(right.value);
        paint.setStrokeWidth(4 * dp);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawLine(lx, y, rx, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(lx, y, 10 * dp, paint);
        canvas.drawCircle(rx, y, 10 * dp, paint);
        paint.setColor(0xFF2196F3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        canvas.drawCircle(lx, y, 10 * dp, paint);
        canvas.drawCircle(rx, y, 10 * dp, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(left.indicatorText, lx, y - 16 * dp, paint);
        canvas.drawText(right.indicatorText, rx, y - 16 * dp, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = x < (xOf(left.value) + xOf(right.value)) / 2 ? left : right;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, dragging == left);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null) return false;
                if (dragging == left) {
                    left.value = clamp(valueOf(x), min, Math.max(min, right.value - minInterval));
                } else {
                    right.value = clamp(valueOf(x), Math.min(max, left.value + minInterval), max);
                }
                changed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == null) return false;
                if (listener != null) listener.onStopTrackingTouch(this, dragging == left);
                dragging = null;
                break;
        }
        return true;
    }
}
