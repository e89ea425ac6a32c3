/*
 * Looks up the web view and top bar inside the given root view, stores them in the activity's
 * fields, and nulls both fields again on unbind.
 */
package com.elnodor.one.screen.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnodor.one.screen.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PrivacyActivity_ViewBinding implements Unbinder {
    private PrivacyActivity target;

    public PrivacyActivity_ViewBinding(PrivacyActivity target, View source) {
        this.target = target;
        // Throws at binding time if the layout lacks this id or holds another view type.
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    }

    @Override
    public void unbind() {
        PrivacyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes unbind one-shot, so a second call reaches the throw
        // above.
        this.target = null;

        target.webView = null;
        target.topBar = null;
    }
}
