/*
 * Shows a list of picked images one at a time so the user can step through them, choose an
 * auto-play interval and add watermark or text stickers before casting them on screen. The image
 * list, the index of the shown image and the chosen interval index are shared state: navigation
 * and the picker change the first two, the interval grid sets the third, and the top-bar cast
 * button sends all of them to TPActivity. Each image is loaded through Glide into
 * ImageTPBitmapTarget. Any action that would change or leave the current image first checks the
 * sticker layer. If stickers are pending, applySticker asks whether to flatten them into the image
 * or discard them, and the action itself does not run on that tap.
 */
package com.elnodor.one.screen.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.adapter.ColorAdapter
import com.elnodor.one.screen.adapter.WatermarkAdapter
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.entity.PickerMediaParameter
import com.elnodor.one.screen.entity.PickerMediaResult
import com.elnodor.one.screen.util.BigDecimalUtil
import com.elnodor.one.screen.util.ImageUtils
import com.elnodor.one.screen.util.ThisUtils
import com.elnodor.one.screen.view.PickerMediaContract
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.zero.magicshow.stickers.StickerUtils
import kotlinx.android.synthetic.main.activity_image_tp.*
import org.jetbrains.anko.startActivity

class ImageTPActivity : AdActivity() {

    /**
     * Replaced as a whole by a new picker result. When stickers are applied, the entry's path is
     * rewritten to the saved PNG, so TPActivity receives the edited files.
     */
    private var modelList = ArrayList<MediaModel>()
    /**
     * Index into modelList of the shown image. The prev/next checks keep it within 0..size-1, and
     * it is reset to 0 whenever the list is replaced.
     */
    private var imagePosition = 0
    /**
     * Position in the interval list built in initAdapter, not a number of seconds: 0 is "关闭"
     * (off), 1 is 3S, 5 is 15S. It is forwarded unchanged as AUTO_PLAY.
     */
    private var autoPlayPosition = 0
    /**
     * Stays null until initAdapter registers the picker contract, which is why it is launched with
     * ?. .
     */
    private var pickerMedia: ActivityResultLauncher<PickerMediaParameter>? = null
    override fun init() {
        topBar.setTitle("图片投屏")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Casting is blocked while stickers are pending; the user must first apply or discard them
        // in the dialog.
        topBar.addRightTextButton("投屏", R.id.top_bar_right_image).setOnClickListener {
            if (!sticker_view.isNoneSticker) {
                applySticker()
            } else {
                startActivity<TPActivity>(
                    "MODEL_LIST" to modelList,
                    "TYPE" to 1,
                    "AUTO_PLAY" to autoPlayPosition
                )
            }
        }
        // A missing extra becomes an empty list, which the next check rejects.
        modelList = intent.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList()
        if (modelList.size == 0) {
            ToastUtils.showLong("请选择图片")
            finish()
            // The return stops setup on a finishing activity; otherwise setImage would index an
            // empty list and throw.
            return
        }
        iv_up.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
        iv_next.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
        setImage()

        iv_up.setOnClickListener {
            // setImage never clears sticker_view, so without this guard unapplied stickers would
            // stay over a different image.
            if (!sticker_view.isNoneSticker) {
                applySticker()
            } else {
                // For example, with 3 images at index 0 only a toast appears and the index stays
                // 0.
                if (imagePosition == 0) {
                    ToastUtils.showLong("没有上一张了")
                    return@setOnClickListener
                }
                imagePosition--
                setImage()
            }
        }
        iv_next.setOnClickListener {
            if (!sticker_view.isNoneSticker) {
                applySticker()
            } else {
                // For example, with 3 images the last index is 2, so a tap there shows a toast
                // instead of moving to 3.
                if (imagePosition == modelList.size - 1) {
                    ToastUtils.showLong("没有下一张了")
                    return@setOnClickListener
                }
                imagePosition++
                setImage()
            }

        }

        // The two tabs act as a switch, with auto-play selected first. Tapping the already
        // selected tab returns early, so it never toggles itself off.
        tv_auto_play.isSelected = true
        tv_auto_play.setOnClickListener {
            if (tv_auto_play.isSelected) return@setOnClickListener
            tv_auto_play.isSelected = true
            tv_edit.isSelected = false
            recycler_view_auto_play.visibility = View.VISIBLE
            recycler_view_edit.visibility = View.GONE
        }

        tv_edit.setOnClickListener {
            if (tv_edit.isSelected) return@setOnClickListener
            tv_auto_play.isSelected = false
            tv_edit.isSelected = true
            recycler_view_auto_play.visibility = View.GONE
            recycler_view_edit.visibility = View.VISIBLE
        }

        initAdapter()
        showSecondPage_SmallBanner(bannerView)
    }

    private fun setImage() {
        // Glide loads asynchronously, and the decoded bitmap goes to ImageTPBitmapTarget rather
        // than straight into iv_image.
        Glide.with(this)
            .asBitmap()
            .load(modelList[imagePosition].path)
            .into(ImageTPBitmapTarget(this))
    }

    private fun initAdapter() {
        // List order defines what autoPlayPosition means, so reordering these entries changes the
        // AUTO_PLAY value sent to TPActivity.
        val autoPlayList = arrayListOf<String>()
        autoPlayList.add("关闭")
        autoPlayList.add("3S")
        autoPlayList.add("5S")
        autoPlayList.add("8S")
        autoPlayList.add("10S")
        autoPlayList.add("15S")
        val autoPlayAdapter =
            AutoPlayAdapter(R.layout.item_image_tp, autoPlayList)
        // autoPlayPosition changes only when the adapter's updateCheckPosition returns true.
        autoPlayAdapter.setOnItemClickListener { _, _, position ->
            if (autoPlayAdapter.updateCheckPosition(position)) {
                autoPlayPosition = position
            }
        }
        recycler_view_auto_play.adapter = autoPlayAdapter
        recycler_view_auto_play.layoutManager = GridLayoutManager(mContext, 3)

        val imageEditIcon = arrayListOf<Int>()
        imageEditIcon.add(R.mipmap.ic_image_icon_add)
        imageEditIcon.add(R.mipmap.ic_image_icon_stickers)
        imageEditIcon.add(R.mipmap.ic_image_icon_text)
        val adapter = ImageEditAdapter(R.layout.item_image_edit, imageEditIcon)
        // Positions follow the icon order above: 0 adds images, 1 opens the watermark panel, 2
        // opens the text panel.
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    if (!sticker_view.isNoneSticker) {
                        applySticker()
                    } else {
                        // Allows up to 20 pictures, preselects the current list and tags the
                        // request with code 1, which the result callback checks.
                        pickerMedia?.launch(
                            PickerMediaParameter()
                                .picture()
                                .max(20)
                                .pickerData(modelList)
                                .requestCode(1)
                        )
                    }
                }
                1 -> {
                    slideIn(rl_watermark)
                }
                2 -> {
                    // The keyboard is hidden before the panel slides in; it is also hidden when
                    // the panel closes.
                    QMUIKeyboardHelper.hideKeyboard(et_text)
                    slideIn(rl_text)
                }
            }
        }
        recycler_view_edit.adapter = adapter
        recycler_view_edit.layoutManager = GridLayoutManager(mContext, 3)

        pickerMedia = registerForActivityResult(PickerMediaContract()) { result: PickerMediaResult ->
            if (result.isPicker && result.requestCode == 1) {
                modelList = result.resultData
                // Resetting to 0 keeps the index valid: at index 5, a new list of 2 images would
                // otherwise be out of range.
                imagePosition = 0
                iv_up.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
                iv_next.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
                setImage()
            }
        }
    }

    fun initWatermark() {
        // Both buttons only close the panel, because each watermark is added to sticker_view as
        // soon as it is tapped.
        qib_cancel_watermark.setOnClickListener {
            slideOut(rl_watermark)
        }
        qib_sure_watermark.setOnClickListener {
            slideOut(rl_watermark)
        }
        val adapter = WatermarkAdapter()
        // The tapped position indexes ThisUtils.getWatermark2(), so the adapter's items must be in
        // the same order as that list.
        adapter.setOnItemClickListener { _, _, position ->
            StickerUtils.addSticker(
                sticker_view,
                ThisUtils.getWatermark2()[position]
            )
        }
        recycler_watermark.layoutManager = GridLayoutManager(this, 5)
        recycler_watermark.adapter = adapter
    }

    fun initText() {
        qib_cancel_text.setOnClickListener {
            QMUIKeyboardHelper.hideKeyboard(et_text)
            slideOut(rl_text)
        }
        qib_sure_text.setOnClickListener {
            val text = et_text.text.toString()
            // An empty entry shows the field's hint as the error tip and keeps the panel open.
            if (text.isEmpty()) {
                showErrorTip(topBar, et_text.hint.toString())
                return@setOnClickListener
            }
            QMUIKeyboardHelper.hideKeyboard(et_text)
            slideOut(rl_text)
            // Color, typeface and alpha come from the tv_text preview, so choices made in the
            // color grid and seek bar carry over to the sticker.
            StickerUtils.addTextSticker(
                sticker_view,
                text,
                tv_text.currentTextColor,
                tv_text.typeface,
                tv_text.alpha
            )
        }
        val colorAdapter = ColorAdapter()
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.updateCheckPosition(position)) {
                tv_text.setTextColor(colorAdapter.getItem(position))
            }
        }
        recycler_text.layoutManager = GridLayoutManager(mContext, 10)
        recycler_text.adapter = colorAdapter
        (recycler_text.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        et_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Mirrors the edit field into tv_text, which serves as the live preview the
                // sticker is later styled from.
                tv_text.text = et_text.text
            }

        })

        seek_bar_text.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // BigDecimalUtil scales the progress against 255. The same float drives both the
                // label and tv_text.alpha, and that alpha is later read when the sticker is
                // created.
                val alpha = BigDecimalUtil.div(progress, 255, 1).toFloat()
                tv_alpha.text = "透明度:$alpha"
                tv_text.alpha = alpha
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

    }

    // Fits the image and the sticker layer inside the editor frame, keeping the image's aspect ratio
    fun updateImgSize(width: Int, height: Int) {
        val layoutParams = iv_image.layoutParams
        val mediaRatio: Float = width.toFloat() / height
        // Compares the image's ratio with the frame's. A 1000x500 image (2.0) in an 800x1000 frame
        // (0.8) fills the width, giving 800x400. A 500x1000 image (0.5) fills the height instead,
        // giving 500x1000.
        if (mediaRatio > (fl_picture_editor.width.toFloat() / fl_picture_editor.height)) {
            layoutParams.width = fl_picture_editor.width
            layoutParams.height = (fl_picture_editor.width / mediaRatio).toInt()
        } else {
            layoutParams.width = (mediaRatio * fl_picture_editor.height).toInt()
            layoutParams.height = fl_picture_editor.height
        }
        iv_image.layoutParams = layoutParams
        // sticker_view gets exactly the image's size, so its bitmap lines up with the image bitmap
        // when applySticker combines them.
        val stickerViewParams = sticker_view.layoutParams
        stickerViewParams.width = layoutParams.width
        stickerViewParams.height = layoutParams.height
        sticker_view.layoutParams = stickerViewParams

    }

    private fun slideIn(view: View) {
        // Panels rise from the bottom over 200 ms; slideOut reverses the direction.
        QMUIViewHelper.slideIn(view, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
    }

    private fun slideOut(view: View) {
        QMUIViewHelper.slideOut(view, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    private fun applySticker() {
        // Every path that is blocked by pending stickers ends here. Cancel discards the stickers;
        // confirm flattens them into the current image.
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("是否应用当前修改？")
            .addAction("取消",
                QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                    // With the layer empty, the user's next tap on the blocked action goes
                    // through.
                    sticker_view.removeAllStickers()
                })
            .addAction("确定",
                QMUIDialogAction.ActionListener { dialog, _ ->
                    showLoading("正在保存")
                    dialog.dismiss()
                    // The sticker view is locked while the two layers are captured and unlocked
                    // once the result is in place.
                    sticker_view.setLocked(true)
                    // Overlays the sticker layer's bitmap on the rendered image view; both views
                    // share the size set in updateImgSize.
                    val img = ImageUtils.combineBitmap(
                        ImageUtils.getViewBitmap(iv_image),
                        sticker_view.createBitmap()
                    )
                    val url = ImageUtils.saveBitmapPNG(mContext, img)
                    // The current entry now points to the saved PNG, so navigating back to it,
                    // re-picking or casting uses the edited image.
                    modelList[imagePosition].path = url
                    // The merged bitmap is shown directly instead of reloading it through
                    // setImage.
                    iv_image.setImageBitmap(img)
                    sticker_view.setLocked(false)
                    sticker_view.removeAllStickers()
                    hideLoading()
                }).show()

    }


    override fun getContentViewId(): Int {
        return R.layout.activity_image_tp
    }
}
