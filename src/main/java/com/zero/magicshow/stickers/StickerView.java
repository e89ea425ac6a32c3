// The app's own MagicShow sticker view (com.zero.magicshow).
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// A layer of drawable and text stickers; a finger drags the touched sticker unless locked.
public class StickerView extends View {

    /**
     * This is the drawing order. The last sticker added is drawn on top, and findSticker hits it
     * first because it walks the list backwards.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private boolean locked;
    /**
     * Holds the sticker grabbed at ACTION_DOWN and is null between gestures. removeAllStickers
     * clears it so that a later move cannot shift a sticker that was dropped.
     */
    private Sticker dragging;
    /**
     * Finger position at the previous event, so each ACTION_MOVE adds only the change since then.
     */
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Adds the sticker centred in the view.
    public void addSticker(Sticker sticker) {
        // Uses the view's current size, which is 0 before layout. In that case the sticker lands
        // up and to the left of the origin by half its size: a 100×60 drawable goes to (-50, -30).
        sticker.x = (getWidth() - sticker.getWidth()) / 2f;
        sticker.y = (getHeight() - sticker.getHeight()) / 2f;
        stickers.add(sticker);
        invalidate();
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public void removeAllStickers() {
        stickers.clear();
        dragging = null;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // The sticker layer alone, view size, transparent background.
    public Bitmap createBitmap() {
        // Clamped to 1 px because Bitmap.createBitmap rejects a zero width or height, which a view
        // that has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStickers(canvas);
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            // save and restore undo each translate, so every sticker is offset from the canvas
            // origin and not from the previous sticker.
            canvas.save();
            canvas.translate(sticker.x, sticker.y);
            sticker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked declines the gesture, so no sticker moves.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = findSticker(event.getX(), event.getY());
                if (dragging == null) {
                    // Declining ACTION_DOWN when no sticker is under the finger means this view
                    // gets no further events from the gesture, so the touch goes to whatever lies
                    // beneath.
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    // Moves the sticker by the change in finger position, not to the finger, so
                    // the grabbed point stays under the finger. A finger going from (10, 10) to
                    // (15, 12) shifts the sticker by (5, 2).
                    dragging.x += event.getX() - lastX;
                    dragging.y += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                return true;
        }
        return super.onTouchEvent(event);
    }

    // The topmost sticker under the point, or null.
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker s = stickers.get(i);
            if (x >= s.x && x <= s.x + s.getWidth() && y >= s.y && y <= s.y + s.getHeight()) {
                return s;
            }
        }
        return null;
    }

    public abstract static class Sticker {
        float x;
        float y;

        public abstract int getWidth();

        public abstract int getHeight();

        // Draws with the sticker's top-left at (0, 0).
        protected abstract void draw(Canvas canvas);
    }

    public static class DrawableSticker extends Sticker {
        private final Drawable drawable;

        public DrawableSticker(Drawable drawable) {
            this.drawable = drawable;
            drawable.setBounds(0, 0, getWidth(), getHeight());
        }

        @Override
        public int getWidth() {
            // A drawable with no intrinsic size reports -1. The floor of 1 keeps centring, bounds
            // and hit-testing on a box that is not empty.
            return Math.max(drawable.getIntrinsicWidth(), 1);
        }

        @Override
        public int getHeight() {
            return Math.max(drawable.getIntrinsicHeight(), 1);
        }

        @Override
        protected void draw(Canvas canvas) {
            drawable.draw(canvas);
        }
    }

    public static class TextSticker extends Sticker {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public TextSticker(String text, int color, Typeface typeface, float alpha, float textSize) {
            this.text = text;
            paint.setColor(color);
            // setColor already applied the colour's alpha. This line replaces it with that alpha
            // times the factor, truncated to an int.
            paint.setAlpha((int) (Color.alpha(color) * alpha));
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
        }

        @Override
        public int getWidth() {
            return (int) Math.ceil(paint.measureText(text));
        }

        @Override
        public int getHeight() {
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The height spans ascent to descent, rounded up. Ascent is negative, so an ascent of
            // -22.3 and a descent of 5.9 give 29.
            return (int) Math.ceil(fm.descent - fm.ascent);
        }

        @Override
        protected void draw(Canvas canvas) {
            // Putting the baseline at -ascent places the top of the text at y = 0, which matches
            // the box that getHeight and findSticker use.
            canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
        }
    }
}
