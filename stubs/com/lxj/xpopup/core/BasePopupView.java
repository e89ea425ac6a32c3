// Stand-in for XPopup (com.lxj.xpopup): only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    protected boolean destroyOnDismiss;
    protected boolean enableDrag = true;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    public void setOptions(boolean destroyOnDismiss, boolean enableDrag) {
        this.destroyOnDismiss = destroyOnDismiss;
        // enableDrag is stored but unused here; XPopup uses it for drag-to-dismiss.
        this.enableDrag = enableDrag;
    }

    /**
     * Adds the popup straight into the content view with no animation, shadow or tap-outside
     * dismissal, unlike XPopup.
     */
    public BasePopupView show() {
        if (isShow()) {
            return this;
        }
        ViewGroup root = findActivity(getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getChildCount() == 0) {
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            ((LayoutParams) content.getLayoutParams()).gravity = getContentGravity();
            addView(content);
            onCreate();
        }
        return this;
    }

    public void dismiss() {
        if (!isShow()) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (destroyOnDismiss) {
            removeAllViews();
        }
        onDismiss();
    }

    public boolean isShow() {
        return getParent() != null;
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
