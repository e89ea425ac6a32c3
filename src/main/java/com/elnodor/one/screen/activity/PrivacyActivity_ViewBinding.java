package com.elnodor.one.screen.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.elnodor.one.screen.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PrivacyActivity_ViewBinding implements Unbinder {
    public PrivacyActivity_ViewBinding(PrivacyActivity target, View source) {
        target.webView = c_2.c(source, R.id.webView, "field 'webView'", WebView.class);
        target.topBar = c_2.c(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    }
}
