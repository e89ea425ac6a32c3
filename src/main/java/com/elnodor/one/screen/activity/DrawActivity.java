/*
 * Drawing screen where the user doodles on a DrawView. The cast button in the top bar saves the
 * drawing as a JPEG and opens TPActivity with it as a one-item MODEL_LIST. With no device
 * connected, the button shows the connect dialog instead, and connectSuccessful then runs the same
 * save. A small banner ad is loaded into bannerView during init.
 */
package com.elnodor.one.screen.activity;

import android.content.Intent;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.elnodor.one.screen.App;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.ad.AdActivity;
import com.elnodor.one.screen.entity.MediaModel;
import com.elnodor.one.screen.util.ImageUtils;
import com.elnodor.one.screen.view.DrawView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;

public class DrawActivity extends AdActivity {

    private QMUITopBarLayout topBar;
    private DrawView drawView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_draw;
    }

    @Override
    protected void init() {
        topBar = findViewById(R.id.topBar);
        drawView = findViewById(R.id.draw_view);
        topBar.setTitle("涂鸦");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topBar.addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image).setOnClickListener(v -> {
            if (!App.getContext().isConnected) {
                ToastUtils.showLong("请先连接设备");
                showConnectDialog();
            } else {
                save();
            }
        });
        FrameLayout bannerView = findViewById(R.id.bannerView);
        showSecondPage_SmallBanner(bannerView);
    }

    /**
     * Override hook that runs the same save the top-bar button runs when a device is connected.
     */
    @Override
    public void connectSuccessful() {
        save();
    }

    private void save() {
        showLoading("正在保存图片");
        // The save is posted to the top bar so it runs after the loading dialog has been queued,
        // rather than blocking before it can appear.
        topBar.post(() -> {
            String path = ImageUtils.saveBitmapJPG(mActivity, drawView.getBitmap());
            MediaModel model = new MediaModel();
            model.setPath(path);
            // The name is everything after the last slash, so ".../img_20240101120000_4821.jpg"
            // gives "img_20240101120000_4821.jpg".
            model.setName(path.substring(path.lastIndexOf("/") + 1));
            ArrayList<MediaModel> list = new ArrayList<>();
            list.add(model);
            hideLoading();
            Intent intent = new Intent(mActivity, TPActivity.class);
            intent.putParcelableArrayListExtra("MODEL_LIST", list);
            intent.putExtra("TYPE", 1);
            intent.putExtra("AUTO_PLAY", 0);
            startActivity(intent);
        });
    }
}
