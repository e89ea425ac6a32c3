/*
 * Lets the user pick images, videos or audio files from device storage in a four-column grid and
 * returns the chosen items to the caller. init reads a PickerMediaParameter from the intent and
 * builds the adapter with its max and any preselected models. It then requests
 * MANAGE_EXTERNAL_STORAGE. Full grant runs loadData, which dispatches by type to a MediaUtils
 * loader; its callback fills the adapter and isEmpty toggles the empty view. Denial shows an
 * authorize button, and turnSystemPermissionBack reloads once the permission is granted. The
 * confirm button runs nextStep, which checks the selection against min before returning it.
 */
package com.elnodor.one.screen.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.adapter.PickerMediaAdapter
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.entity.PickerMediaParameter
import com.elnodor.one.screen.util.MediaUtils
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class PickerMediaActivity : AdActivity() {

    /**
     * Carries type (1 images, 2 videos, anything else audio), max and min; init sets it before
     * anything else reads it.
     */
    private lateinit var pickerMediaParameter: PickerMediaParameter
    /**
     * Media noun derived from type, reused in the top bar title, the tips and the empty-view
     * messages.
     */
    private lateinit var title: String
    private lateinit var adapter: PickerMediaAdapter

    override fun init() {

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
            nextStep()
        }
        // A missing extra falls back to a default PickerMediaParameter, so the lateinit field is
        // always assigned.
        pickerMediaParameter =
            intent.getParcelableExtra<PickerMediaParameter>("PickerMediaOptions")
                ?: PickerMediaParameter()
        title =
            when (pickerMediaParameter.type) {
                1 -> "图片"
                2 -> "视频"
                else -> "音频"
            }
        // Only image mode shows a counter; with max 9 the title starts as "选择图片(0/9)".
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(if (pickerMediaParameter.type == 1) "选择$title(0/${pickerMediaParameter.max})" else "选择$title")
        val checkModels: ArrayList<MediaModel>? =
            intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")

        // Null and empty preselection both build the adapter without preselected models.
        adapter = if (checkModels.isNullOrEmpty()) {
            PickerMediaAdapter(mutableListOf(), pickerMediaParameter.max)
        } else {
            PickerMediaAdapter(mutableListOf(), pickerMediaParameter.max, checkModels)
        }
        adapter.setListener(object : PickerMediaAdapter.Listener {
            // Uses 张 as the measure word for images and 个 otherwise; with max 9 in image mode the
            // tip reads "最多9张图片".
            override fun maxPickerPrompt() {
                val danwei = if (pickerMediaParameter.type == 1) "张" else "个"
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "最多${pickerMediaParameter.max}$danwei$title")
            }

            // Keeps the image counter equal to the adapter's selection size; other types keep
            // their fixed title.
            override fun itemChange(checkSize: Int) {
                if (pickerMediaParameter.type==1){
                    findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择图片($checkSize/${pickerMediaParameter.max})")
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_picker_media).apply {
            layoutManager = GridLayoutManager(
                    this@PickerMediaActivity, 4
            )
            adapter = this@PickerMediaActivity.adapter

            (this.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        XXPermissions.with(this)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {

                        // A partial grant is handled the same way as a denial.
                        if (all) {
                            loadData()
                        } else {
                            noPermission()
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        noPermission()
                    }
                })
        // 广告
        showSecondPage_SmallBanner(findViewById<FrameLayout>(R.id.bannerView))
    }
    /**
     * The empty view's "去授权" button opens the system permission page; turnSystemPermissionBack
     * handles the return.
     */
    private fun noPermission(){
        findViewById<QMUIEmptyView>(R.id.empty_picker_media).show(false, "未授予访问存储权限，无法访问本地$title！", "", "去授权") {
            XXPermissions.startPermissionActivity(this, Permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Reloads only if storage access is now granted, showing a loading state first; otherwise the
     * empty view stays as it was.
     */
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(R.id.empty_picker_media).show(true, "正在加载...", null, null, null)
            loadData()
        }
    }

    /**
     * Uses the same type mapping as the title, so the loaded media always matches the label.
     */
    private fun loadData() {
        when (pickerMediaParameter.type) {
            1 -> loadPic()
            2 -> loadVideo()
            else -> loadAudio()
        }
    }

    private fun loadPic() {
        MediaUtils.loadPictures(this, object : MediaUtils.LoadMediaCallback {
            // Replaces the adapter's data with the loaded list, then updates visibility from the
            // new item count.
            override fun callback(models: ArrayList<MediaModel>) {
                adapter.setNewInstance(models)
                isEmpty()
            }
        })
    }

    private fun loadVideo() {
        MediaUtils.loadVideos(this, object : MediaUtils.LoadMediaCallback {
            override fun callback(models: ArrayList<MediaModel>) {
                adapter.setNewInstance(models)
                isEmpty()
            }
        })

    }

    private fun loadAudio() {
        MediaUtils.loadAudios(this, object : MediaUtils.LoadMediaCallback {
            override fun callback(models: ArrayList<MediaModel>) {
                adapter.setNewInstance(models)
                isEmpty()
            }
        })
    }

    /**
     * Zero items shows a "暂无" message instead of the grid.
     */
    private fun isEmpty() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.empty_picker_media).hide()
            findViewById<RecyclerView>(R.id.recycler_picker_media).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(R.id.empty_picker_media).show(false, "暂无$title", null, null, null)
        }
    }

    /**
     * Checks run in order: no selection first, then below min. For example, with min 3 and 2
     * images picked, the tip reads "最少3张图片" and nothing is returned.
     */
    private fun nextStep() {
        if (adapter.checkModels.isEmpty()) {
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请选择$title")
            return
        }
        if (adapter.checkModels.size < pickerMediaParameter.min) {
            val danwei = if (pickerMediaParameter.type == 1) "张" else "个"
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "最少${pickerMediaParameter.min}$danwei$title")
            return
        }
        val intent = Intent()
        intent.putExtra("PickerMediaOptions", adapter.checkModels)
        // The caller receives result code 1000 with the selection stored under the
        // "PickerMediaOptions" key.
        setResult(1000, intent)
        finish()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_media

    }
}
