/*
 * Plays the first chosen video on a loop, lets the user trim it, overlay stickers or text and mute
 * the preview, then either passes the untouched video to TPActivity or renders an edited copy
 * through EpEditor. init reads MODEL_LIST and starts the VideoView. onPrepared stores the
 * MediaPlayer and sizes the video and sticker views. save picks one of three paths. With stickers,
 * applySticker renders the overlay to a PNG on a worker thread, then builds an EpVideo with that
 * drawing and an optional clip on the UI thread before exec. Without stickers and without a trim,
 * it opens TPActivity directly. Otherwise it clips and calls exec.
 */
package com.elnodor.one.screen.activity

import VideoHandle.EpDraw
import VideoHandle.EpEditor
import VideoHandle.EpVideo
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaPlayer
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.adapter.ColorAdapter
import com.elnodor.one.screen.adapter.WatermarkAdapter
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.util.BigDecimalUtil
import com.elnodor.one.screen.util.FileUtils
import com.elnodor.one.screen.util.ThisUtils
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.zero.magicshow.stickers.StickerUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.activity_video_tp.*
import org.jetbrains.anko.startActivity

class VideoTPActivity : AdActivity() {

    /**
     * Set from the first MODEL_LIST entry in init. init returns early when the list is empty, so
     * this stays unset on that path.
     */
    internal lateinit var model: MediaModel
    /**
     * Stays null until onPrepared fires, which is why the mute handler checks it and save uses a
     * safe call.
     */
    internal var mediaPlayer: MediaPlayer? = null

    override fun init() {
        topBar.setTitle("视频投屏")
        topBar.addLeftBackImageButton()
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    finish()
                }
            })
        topBar.addRightTextButton("投屏", R.id.top_bar_right_image)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    save()
                }
            })
        // A missing extra becomes an empty list, so the size check below covers both the absent
        // and the empty case.
        val models =
            intent.getParcelableArrayListExtra<MediaModel>("MODEL_LIST") ?: arrayListOf<MediaModel>()
        if (models.size == 0) {
            ToastUtils.showLong("请选择视频")
            finish()
            return
        }
        model = models[0]
        video_view.setVideoPath(model.path)
        video_view.start()
        // The video's real width and height are only known once prepared, so the view sizing
        // happens here rather than in init.
        video_view.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                mediaPlayer = mp
                mp!!.start()
                mp.isLooping = true
                updateImgSize(mp.videoWidth, mp.videoHeight)
            }
        })
        iv_play.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (video_view.isPlaying) {
                    video_view.pause()
                    iv_play.setImageResource(R.mipmap.ic_play)
                } else {
                    video_view.start()
                    iv_play.setImageResource(R.mipmap.ic_pause)
                }
            }
        })
        iv_time_crop.setOnClickListener {
            video_crop_seek_bar.visibility =
                if (video_crop_seek_bar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        iv_stickers.setOnClickListener {
            slideIn(rl_watermark)
        }
        iv_text.setOnClickListener {
            slideIn(rl_text)
        }
        // Does nothing before the player is prepared. The selected state also becomes the IS_MUTE
        // extra when the video is passed on unedited. Setting the volume only affects the preview.
        iv_mute.setOnClickListener {
            if (mediaPlayer != null) {
                iv_mute.isSelected = !iv_mute.isSelected
                if (iv_mute.isSelected) {
                    ToastUtils.showLong("已静音")
                    mediaPlayer!!.setVolume(0f, 0f)
                } else {
                    ToastUtils.showLong("取消静音")
                    mediaPlayer!!.setVolume(1f, 1f)
                }
            }
        }
        initTimeCrop()
        initWatermark()
        initText()
        showSecondPage_SmallBanner(bannerView)
    }

    /**
     * Pauses the preview and shows a loading dialog before any path. Those paths later hide it,
     * either directly or after a failure.
     */
    private fun save() {
        mediaPlayer?.pause()
        showLoadingC("正在处理视频")
        if (!sticker_view.isNoneSticker) {
            slideOut(rl_watermark)
            slideOut(rl_text)
            Thread(Runnable { applySticker() }).start()
        } else {
            // Handle positions are in milliseconds. The trim counts as unchanged when the left
            // handle is at 0 and the right handle is within 10 ms of the duration. For example,
            // with duration 60000 and right 59995 the difference is 5, so the original file is
            // used with no encoding.
            if (video_crop_seek_bar.leftSlideSecond <= 0 && Math.abs(
                    video_crop_seek_bar.rightSlideSecond - video_view.duration
                ) <= 10
            ) {
                hideLoading()
                startActivity<TPActivity>(
                    "MODEL" to model,
                    "TYPE" to 2,
                    "IS_MUTE" to iv_mute.isSelected
                )
                return
            }
            val epVideo = EpVideo(model.path)
            // Converts milliseconds to seconds for clip. For example, left 2500 and right 10000
            // give start 2.5 and duration 7.5.
            val start = video_crop_seek_bar.leftSlideSecond.toFloat() / 1000
            val duration =
                video_crop_seek_bar.rightSlideSecond.toFloat() / 1000 - start
            epVideo.clip(start, duration)
            exec(epVideo)
        }
    }

    /**
     * Runs on a worker thread. It locks the sticker view, snapshots it, and scales the bitmap to
     * the video's own size. For example, a 540x960 view over a 1080x1920 video scales by 2.0 on
     * both axes. The PNG is written under imgPath with a timestamp name.
     */
    private fun applySticker() {
        val file: File
        try {
            sticker_view.setLocked(true)
            val stickerBitmap = sticker_view.createBitmap()
            val matrix = Matrix()
            matrix.postScale(
                (model.width * 1.0f) / stickerBitmap.width,
                model.height * 1.0f / stickerBitmap.height
            )
            val dstBmp: Bitmap = Bitmap.createBitmap(
                stickerBitmap,
                0,
                0,
                stickerBitmap.width,
                stickerBitmap.height,
                matrix,
                true
            )
            file = File(
                App.getContext().imgPath,
                System.currentTimeMillis().toString() + ".png"
            )
            val fos = FileOutputStream(file)
            dstBmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            sticker_view.setLocked(false)
        } catch (e: Exception) {
            runOnUiThread {
                hideLoading()
                ToastUtils.showLong("视频编辑失败")
                mediaPlayer?.start()
            }
            return
        }
        // Switches back to the UI thread because the crop bar and video_view are read while the
        // EpVideo is assembled.
        runOnUiThread { // 视频加水印
            val epVideo = EpVideo(model.path)
            // Placed at 0,0 with the full video width and height, so the scaled overlay covers the
            // whole frame exactly.
            epVideo.addDraw(
                EpDraw(
                    file.absolutePath,
                    0,
                    0,
                    model.width.toFloat(),
                    model.height.toFloat(),
                    false
                )
            )
            // Same no-trim test as in save. The empty branch means only the watermark is applied,
            // with no clip.
            if (video_crop_seek_bar.leftSlideSecond <= 0
                && Math.abs(video_crop_seek_bar.rightSlideSecond - video_view.duration) <= 10
            ) {

            } else {
                val start = video_crop_seek_bar.leftSlideSecond.toFloat() / 1000
                val duration =
                    video_crop_seek_bar.rightSlideSecond.toFloat() / 1000 - start
                epVideo.clip(start, duration)
            }
            exec(epVideo)
        }
    }

    /**
     * The output gets a random name under videoPath. Completion and failure handling belong to
     * VideoEditListener, which receives the activity, the name and the path.
     */
    private fun exec(epVideo: EpVideo) {
        val outputName = "video_" + FileUtils.getRandomFileName() + ".mp4"
        val outputPath = App.getContext().videoPath + "/" + outputName
        EpEditor.exec(
            epVideo, EpEditor.OutputOption(outputPath), VideoEditListener(
                this, outputName, outputPath
            )
        )
    }


    /**
     * The crop bar gets the video's URI, and its maximum interval comes from model.durationV.
     */
    private fun initTimeCrop() {
        video_crop_seek_bar.setVideoUri(Uri.parse(model.path))
        video_crop_seek_bar.setCropMaxInterval(model.durationV)
    }

    private fun initWatermark() {
        qib_cancel_watermark.setOnClickListener { slideOut(rl_watermark) }
        qib_sure_watermark.setOnClickListener { slideOut(rl_watermark) }
        val adapter = WatermarkAdapter()
        // The position indexes ThisUtils.getWatermark2(), so the adapter's items must match that
        // list in order and length.
        adapter.setOnItemClickListener { _, _, position ->
            StickerUtils.addSticker(
                sticker_view,
                ThisUtils.getWatermark2()[position]
            )
        }
        recycler_watermark.layoutManager = GridLayoutManager(this, 5)
        recycler_watermark.adapter = adapter
    }

    private fun initText() {
        qib_cancel_text.setOnClickListener { //关闭键盘
            QMUIKeyboardHelper.hideKeyboard(et_text);
            slideOut(rl_text)
        }
        // Empty input shows the field's hint as an error tip. Otherwise the text becomes a sticker
        // using the preview tv_text's color, typeface and alpha, so the preview settings carry
        // over.
        qib_sure_text.setOnClickListener {
            val textStr = et_text.text.toString()
            if (textStr.isEmpty()) {
                showErrorTip(topBar, et_text.hint.toString())
            } else {
                QMUIKeyboardHelper.hideKeyboard(et_text);
                slideOut(rl_text)
                StickerUtils.addTextSticker(
                    sticker_view,
                    textStr,
                    tv_text.currentTextColor,
                    tv_text.typeface,
                    tv_text.alpha
                )
            }
        }
        val adapter = ColorAdapter()
        // The color changes only when updateCheckPosition returns true.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.updateCheckPosition(position)) {
                tv_text.setTextColor(adapter.getItem(position))
            }
        }
        recycler_text.layoutManager = GridLayoutManager(mContext, 10)
        recycler_text.adapter = adapter
        (recycler_text.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        // Mirrors the typed text into tv_text so the preview shows the current input.
        et_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                tv_text.text = et_text.text
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        seek_bar_text.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Alpha is the progress divided by 255. Progress 0 gives a transparent preview and
                // 255 gives 1.0, fully opaque.
                val alpha = BigDecimalUtil.div(progress, 255, 1).toFloat()
                tv_alpha.text = "透明度:$alpha"
                tv_text.alpha = alpha
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })
    }

    /**
     * Panels slide up from the bottom over 200 ms, and slideOut reverses this.
     */
    private fun slideIn(view: View) {
        QMUIViewHelper.slideIn(
            view, 200, null,
            true, QMUIDirection.BOTTOM_TO_TOP
        );
    }

    private fun slideOut(view: View) {
        QMUIViewHelper.slideOut(
            view, 200, null,
            true, QMUIDirection.TOP_TO_BOTTOM
        );
    }

    /**
     * Fits the video inside fl_video_editor while keeping its aspect ratio. A 1920x1080 video
     * (ratio 1.78) in a 1080x1500 container (ratio 0.72) is wider, so it gets width 1080 and
     * height 607. A taller video fills the height instead. The sticker view copies the same size
     * so overlay positions match the displayed frame.
     */
    private fun updateImgSize(width: Int, height: Int) {
        val layoutParams = video_view.layoutParams;
        val mediaRatio = (width.toFloat()) / (height).toFloat()
        val parentRatio = (fl_video_editor.width.toFloat()) / fl_video_editor.height.toFloat()
        if (mediaRatio > parentRatio) {
            layoutParams.width =
                fl_video_editor.width
            layoutParams.height =
                (fl_video_editor.width / mediaRatio).toInt()
        } else {
            layoutParams.width =
                (fl_video_editor.height * mediaRatio).toInt()
            layoutParams.height =
                fl_video_editor.height
        }
        video_view.layoutParams = layoutParams
        val stickerLayoutParams = sticker_view.layoutParams;
        stickerLayoutParams.width = layoutParams.width
        stickerLayoutParams.height = layoutParams.height
        sticker_view.layoutParams = stickerLayoutParams
    }


    /**
     * Supplies the layout that the synthetic view references in this activity come from.
     */
    override fun getContentViewId(): Int {
        return R.layout.activity_video_tp
    }
}
