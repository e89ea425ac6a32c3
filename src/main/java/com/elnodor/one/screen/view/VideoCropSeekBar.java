/*
 * A horizontal bar with two handles marking a clip's start and end in milliseconds, which the
 * getters return. Setting the video or the maximum clip length resets the range to start at 0;
 * drags then move one handle, kept in order and no farther apart than the limit. Times map
 * linearly onto the width between two handle-wide margins.
 */
package com.elnodor.one.screen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// A bar with two handles choosing the start and end (ms) of a video clip.
public class VideoCropSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleWidth;
    private long duration;
    /**
     * 0 or less means no limit beyond the video length.
     */
    private long cropMaxInterval;
    private long left;
    private long right;
    private boolean dragLeft;

    public VideoCropSeekBar(Context context) {
        this(context, null);
    }

    public VideoCropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    public void setVideoUri(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            // A null or non-numeric value throws and lands in the catch, leaving duration 0, which
            // turns touch off.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        reset();
    }

    public void setCropMaxInterval(long ms) {
        cropMaxInterval = ms;
        reset();
    }

    public long getLeftSlideSecond() {
        return left;
    }

    public long getRightSlideSecond() {
        return right;
    }

    private long maxInterval() {
        return cropMaxInterval > 0 ? cropMaxInterval : duration;
    }

    private void reset() {
        left = 0;
        // E.g. a 60000 ms video with a 15000 ms limit starts as 0..15000; with no limit, 0..60000.
        right = Math.min(duration, maxInterval());
        invalidate();
    }

    private float usableWidth() {
        // At least 1 so msOf doesn't divide by zero before layout.
        return Math.max(1f, getWidth() - 2 * handleWidth);
    }

    private float xOf(long ms) {
        return duration <= 0 ? handleWidth : handleWidth + usableWidth() * ms / duration;
    }

    private long msOf(float x) {
        // E.g. width 1000 px, handle 36 px, duration 60000: x = 500 gives 464 × 60000 / 928 =
        // 30000 ms; results are clamped to 0..duration.
        long ms = (long) ((x - handleWidth) * duration / usableWidth());
        return Math.max(0, Math.min(duration, ms));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float l = xOf(left);
        float r = xOf(right);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(handleWidth, h / 3, getWidth() - handleWidth, h * 2 / 3, paint);
        paint.setColor(Color.parseColor("#4C8BF5"));
        canvas.drawRect(l, h / 3, r, h * 2 / 3, paint);
        paint.setColor(Color.WHITE);
        // Handles sit outside the range's ends, left before the start and right after the end, so
        // they never cover the selected part.
        canvas.drawRect(l - handleWidth, 0, l, h, paint);
        canvas.drawRect(r, 0, r + handleWidth, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each handle's center is half a handle width outside its edge; the nearer center
                // wins, and a tie picks the right handle.
                float dl = Math.abs(x - (xOf(left) - handleWidth / 2));
                float dr = Math.abs(x - (xOf(right) + handleWidth / 2));
                dragLeft = dl < dr;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragLeft) {
                    // The half-width shift turns a finger held on the handle's center back into
                    // the range edge; left stays between right − limit and right.
                    long ms = msOf(x + handleWidth / 2);
                    left = Math.max(right - maxInterval(), Math.min(right, ms));
                } else {
                    long ms = msOf(x - handleWidth / 2);
                    // Mirrors the left case: right stays between left and left + limit, e.g. left
                    // 10000 with limit 15000 caps right at 25000.
                    right = Math.min(left + maxInterval(), Math.max(left, ms));
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
