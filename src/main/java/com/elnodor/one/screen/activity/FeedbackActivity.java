/*
 * Feedback screen: init sets the top bar title and back button, shows a banner ad in bannerView,
 * and wires the three TextViews t1, t2 and t3 as a single-choice group. Submitting shows a toast,
 * clears the text and closes the screen.
 */
package com.elnodor.one.screen.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnodor.one.screen.R;
import com.elnodor.one.screen.ad.AdActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity extends AdActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    /**
     * This relies on t1, t2, t3 and the other bound fields being set before it runs, because it
     * dereferences them right away.
     */
    @Override
    protected void init() {
        topBar.setTitle("问题反馈");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // 显示横幅广告
        showSecondPage_SmallBanner(bannerView);
        // Each of the three listeners gives its own view the selected style (yi background, white
        // text) and resets the other two to the unselected style (er background, gray text).
        // Clicking t2 after t1 therefore leaves only t2 highlighted, so one choice shows at a
        // time.
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t1.setBackgroundResource(R.mipmap.yi);
                t2.setBackgroundResource(R.mipmap.er);
                t3.setBackgroundResource(R.mipmap.er);
                t1.setTextColor(Color.parseColor("#ffffff"));
                t2.setTextColor(Color.parseColor("#8E8E8E"));
                t3.setTextColor(Color.parseColor("#8E8E8E"));
            }
        });
        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t2.setBackgroundResource(R.mipmap.yi);
                t1.setBackgroundResource(R.mipmap.er);
                t3.setBackgroundResource(R.mipmap.er);
                t2.setTextColor(Color.parseColor("#ffffff"));
                t1.setTextColor(Color.parseColor("#8E8E8E"));
                t3.setTextColor(Color.parseColor("#8E8E8E"));
            }
        });
        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t3.setBackgroundResource(R.mipmap.yi);
                t2.setBackgroundResource(R.mipmap.er);
                t1.setBackgroundResource(R.mipmap.er);
                t3.setTextColor(Color.parseColor("#ffffff"));
                t2.setTextColor(Color.parseColor("#8E8E8E"));
                t1.setTextColor(Color.parseColor("#8E8E8E"));
            }
        });
    }
    /**
     * These fields are assigned by the binding class even though they are declared after init.
     */
    @BindView(R.id.yi)
    TextView t1;
    @BindView(R.id.er)
    TextView t2;
    @BindView(R.id.san)
    TextView t3;
    /**
     * Only btnSubmit is routed here, so the id check passes for every call that arrives through
     * this binding.
     */
    @OnClick({
            R.id.btnSubmit,
    })
    public void onViewClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            Toast.makeText(mActivity, "提交成功", Toast.LENGTH_SHORT).show();
            etContent.setText("");
            finish();
        }
    }

    /**
     * The layout returned here must contain every id that the binding class looks up, or binding
     * throws.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }
}
