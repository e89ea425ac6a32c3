// Stand-in for XPopup (com.lxj.xpopup): only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public abstract class BottomPopupView extends BasePopupView {

    private final Rect contentRect = new Rect();
    private boolean downInside;
    private float downY;

    public BottomPopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.BOTTOM;
    }

    // Touches the content does not consume: tap outside dismisses; with drag enabled, pulling the content down by a third dismisses.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (content == null) {
            return true;
        }
        content.getHitRect(contentRect);
        boolean inside = contentRect.contains((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downInside = inside;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downInside && enableDrag) {
                    content.setTranslationY(Math.max(0, event.getY() - downY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downInside) {
                    // Releasing after dragging the content down more than a third of its height
                    // dismisses it, e.g. over 200 px for 600 px content; shorter drags snap
                    // straight back.
                    boolean pulled = enableDrag && content.getTranslationY() > content.getHeight() / 3f;
                    content.setTranslationY(0);
                    if (pulled) {
                        dismiss();
                    }
                } else if (!inside) {
                    dismiss();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                break;
        }
        return true;
    }
}
