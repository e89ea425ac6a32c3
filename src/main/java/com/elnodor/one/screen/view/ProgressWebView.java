/*
 * Extends WebView with a 3 dp horizontal ProgressBar placed as a child at its top-left, kept in
 * step by a chrome client for progress and a view client for page start and finish. JavaScript is
 * turned on, and an optional listener hears each finished page.
 */
package com.elnodor.one.screen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

// A WebView with a thin load-progress bar on top.
public class ProgressWebView extends WebView {

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    private final ProgressBar progressBar;
    private OnPageFinishedListener onPageFinishedListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style attribute makes the bar a line rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView's LayoutParams take x and y, placing the bar full width at 0,0.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once progress reaches 100, shown again for any lower value.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // The field is read at call time, so a listener set after loading began still
                // hears the finish; with none set nothing is told.
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.onPageFinished();
                }
            }
        });
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        this.onPageFinishedListener = listener;
    }

    /**
     * True when it used the press to go back in history; false when there is no history, leaving
     * the caller to handle back.
     */
    public boolean onBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
