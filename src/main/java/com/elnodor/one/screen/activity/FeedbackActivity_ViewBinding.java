/*
 * Binding for FeedbackActivity: the constructor looks up each required view by id in the source
 * view, assigns it to the activity's fields, and routes submit-button clicks to onViewClick.
 * unbind reverses this by nulling the fields and removing the click listener, and it can run only
 * once.
 */
package com.elnodor.one.screen.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnodor.one.screen.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View btnSubmitView;

  /**
   * Uses the activity window's decor view as the root for every id lookup.
   */
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
    target.t1 = Utils.findRequiredViewAsType(source, R.id.yi, "field 't1'", TextView.class);
    target.t2 = Utils.findRequiredViewAsType(source, R.id.er, "field 't2'", TextView.class);
    target.t3 = Utils.findRequiredViewAsType(source, R.id.san, "field 't3'", TextView.class);
    // The view is kept in a field so unbind can detach its listener later.
    btnSubmitView = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onViewClick'");
    // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession, so
    // onViewClick runs once per burst.
    btnSubmitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind call fails here because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.topBar = null;
    target.bannerView = null;
    target.t1 = null;
    target.t2 = null;
    target.t3 = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
