/*
 * Loads the page from the "url" extra in a WebView. The top-bar button renders the whole page into
 * a JPEG and opens TPActivity to cast it, but only when a device is connected. Without a
 * connection it opens the connect dialog, and connectSuccessful then runs the same save. Back
 * first goes to onBack and only leaves the activity when that returns false.
 */
package com.elnodor.one.screen.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.webkit.WebView
import com.blankj.utilcode.util.ToastUtils
import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.util.ImageUtils
import kotlinx.android.synthetic.main.activity_web_screenshot.*
import org.jetbrains.anko.startActivity

class WebScreenshotActivity : AdActivity() {
    override fun setContentViewBefore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //让截图能绘制整个网页，而不只是可见部分
            WebView.enableSlowWholeDocumentDraw()
        }
    }

    override fun init() {
        topBar.run {
            setTitle("网页截图")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        val loadUrl = intent.getStringExtra("url")
        // A missing or empty url closes the activity at once, before any loading or button setup.
        if (loadUrl == null || loadUrl.isEmpty()) {
            finish()
            return
        }
        wv_web_screenshot.loadUrl(loadUrl)
        topBar.addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image).setOnClickListener {
            if (!App.getContext().isConnected) {
                ToastUtils.showLong("请先连接设备")
                showConnectDialog()
            } else {
                save()
            }
        }
        showSecondPage_SmallBanner(bannerView)
    }

    override fun connectSuccessful() {
        save()
    }

    private fun save() {
        showLoading("正在截图")
        // The capture runs later on the UI thread, after the loading indicator has been requested.
        topBar.post {
            val picture = wv_web_screenshot.capturePicture()
            // A zero-sized picture means nothing has been drawn yet, so no empty bitmap is
            // created.
            if (picture.width <= 0 || picture.height <= 0) {
                hideLoading()
                ToastUtils.showLong("网页未加载完成，请稍后再试")
                return@post
            }
            // ARGB_8888 takes 4 bytes per pixel, so a 1080×5000 page needs about 21.6 MB.
            val bitmap = Bitmap.createBitmap(
                picture.width,
                picture.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            picture.draw(canvas)
            val path = ImageUtils.saveBitmapJPG(mActivity, bitmap)
            // The name is the text after the last slash, so ".../a/b.jpg" gives "b.jpg".
            val name = path.substring(path.lastIndexOf("/") + 1)
            val list = mutableListOf<MediaModel>()
            val model = MediaModel()
            model.path = path
            model.name = name
            list.add(model)
            startActivity<TPActivity>("MODEL_LIST" to list, "TYPE" to 1, "AUTO_PLAY" to 0)
            hideLoading()
        }
    }

    override fun doOnBackPressed() {
        if (!wv_web_screenshot.onBack()) {
            super.doOnBackPressed()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_web_screenshot
    }
}
