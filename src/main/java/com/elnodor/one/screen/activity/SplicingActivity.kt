/*
 * Lets the user splice the selected images into one picture, either vertically or horizontally,
 * and then hand the result to TPActivity. init reads the model list from the intent and wires the
 * top bar and the two tab labels to a two-page ViewPager, whose pages initPages builds. Saving
 * draws the current page's splicing layout into a bitmap on the UI thread and writes it as a JPG
 * on a worker thread. It then overwrites the first model's path and name before starting
 * TPActivity. When no device is connected, the right button shows the connect dialog instead, and
 * connectSuccessful calls save directly.
 */
package com.elnodor.one.screen.activity

import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.adapter.FragmentAdapter
import com.elnodor.one.screen.base.BaseFragment
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.fragment.HorizontalFragment
import com.elnodor.one.screen.fragment.VerticalFragment
import com.elnodor.one.screen.util.ImageUtils
import kotlinx.android.synthetic.main.activity_splicing.*
import org.jetbrains.anko.startActivity

class SplicingActivity : AdActivity() {

    var modelList = arrayListOf<MediaModel>()

    lateinit var verticalFragment: VerticalFragment
    lateinit var horizontalFragment: HorizontalFragment

    override fun init() {
        topBar.setTitle("拼接图片")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image)
            .setOnClickListener {
                if (!App.getContext().isConnected) {
                    ToastUtils.showLong("请先连接设备")
                    showConnectDialog()
                    return@setOnClickListener
                }
                save()
            }

        // A missing extra becomes an empty list, so the check below finishes the activity before
        // the pages or the lateinit fragments are set up.
        modelList = intent.getParcelableArrayListExtra<MediaModel>("MODEL_LIST") ?: arrayListOf()
        if (modelList.size == 0) {
            ToastUtils.showLong("请选择图片")
            finish()
            return
        }

        tv_vertical.isSelected = true
        tv_vertical.setOnClickListener {
            // Tab labels map to pager pages: vertical is index 0 and horizontal is index 1.
            // Tapping the label that is already selected does nothing.
            if (tv_vertical.isSelected) return@setOnClickListener
            tv_vertical.isSelected = true
            tv_horizontal.isSelected = false
            view_pager.currentItem = 0
        }
        tv_horizontal.setOnClickListener {
            if (tv_horizontal.isSelected) return@setOnClickListener
            tv_vertical.isSelected = false
            tv_horizontal.isSelected = true
            view_pager.currentItem = 1
        }

        initPages()

        showSecondPage_SmallBanner(bannerView)
    }

    override fun connectSuccessful() {
        save()
    }

    private fun save() {
        showLoading("正在保存图片")
        // Page 0 captures the vertical layout, and any other index captures the horizontal one.
        val bitmap = if (view_pager.currentItem == 0) {
            ImageUtils.getViewBitmap(verticalFragment.getLlSplicing())
        } else {
            ImageUtils.getViewBitmap(horizontalFragment.getLlSplicing())
        }
        object : Thread() {
            override fun run() {
                val path = ImageUtils.saveBitmapJPG(mActivity, bitmap)
                runOnUiThread {
                    hideLoading()
                    // Takes the text after the last slash, so "/x/a.jpg" gives "a.jpg". A path
                    // with no slash gives -1 + 1 = 0, which keeps the whole string.
                    val name: String = path.substring(path.lastIndexOf("/") + 1)
                    // The first model is reused to carry the spliced file; the rest of the list is
                    // passed along unchanged.
                    modelList[0].path = path
                    modelList[0].name = name
                    startActivity<TPActivity>("MODEL_LIST" to modelList, "TYPE" to 1, "AUTO_PLAY" to 0)
                }
            }
        }.start()
    }

    private fun initPages() {
        var fragmentList = arrayListOf<BaseFragment>()
        // after a recreation the fragment manager has brought back the pages it shows
        verticalFragment = supportFragmentManager.fragments.filterIsInstance<VerticalFragment>().firstOrNull() ?: VerticalFragment(modelList)
        horizontalFragment = supportFragmentManager.fragments.filterIsInstance<HorizontalFragment>().firstOrNull() ?: HorizontalFragment(modelList)
        fragmentList.add(verticalFragment)
        fragmentList.add(horizontalFragment)
        view_pager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        // With the limit equal to the page count (2), the pager keeps both pages loaded, so either
        // layout can be captured.
        view_pager.offscreenPageLimit = fragmentList.size
    }

    override fun getContentViewId(): Int = R.layout.activity_splicing
}
