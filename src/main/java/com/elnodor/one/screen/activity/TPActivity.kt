/*
 * Casts a series of pictures, one video or one audio file to a DLNA renderer through the app-wide
 * dLNAPlayer. init picks the mode from the TYPE intent extra. Each start path builds a MediaInfo
 * from the model's path and name, passes it to setDataSource and then calls start. The success
 * callback hides the loading view and sets isTp, which enables the play button and the exit
 * confirmation. For pictures with an interval, each successful start advances position and reposts
 * nextImage, so startImage keeps calling itself until nextImage is removed on confirmed exit or in
 * onDestroy. Any failure while starting shows an error toast and finishes the screen.
 */
package com.elnodor.one.screen.activity

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.entity.MediaModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.toupin.lib.screening.bean.MediaInfo
import com.toupin.lib.screening.listener.DLNAControlCallback
import org.fourthline.cling.model.action.ActionInvocation
import org.fourthline.cling.model.meta.Service

class TPActivity : AdActivity() {

    /**
     * Holds the TYPE extra, where init's branches give 1 for pictures, 2 for video and 3 for
     * audio. The same value is sent to the renderer as mediaType.
     */
    private var type = 0
    /**
     * Is flipped by the play button as soon as a pause or play command is sent, not when the
     * renderer answers.
     */
    private var isPlay = false
    /**
     * Only the start success callbacks set this. Until then the play button ignores taps and back
     * exits without asking.
     */
    private var isTp = false
    private var isMute = false
    private var model: MediaModel? = null
    private var modelList: ArrayList<MediaModel> = arrayListOf()
    /**
     * Raw AUTO_PLAY choice. getTime turns it into a millisecond interval.
     */
    private var autoPlayPosition = 0
    /**
     * Index into modelList of the picture to cast next. It starts at 0 and is not read from the
     * intent.
     */
    private var position = 0
    /**
     * Slideshow interval in milliseconds. A value of 0 means a picture stays cast until the user
     * leaves.
     */
    private var time = 0L
    /**
     * A single stored Runnable, so that removeCallbacks can cancel exactly the instance that was
     * posted.
     */
    private val nextImage = Runnable { startImage() }

    override fun init() {
        // Keeps the display on during casting, because the slideshow timer and the controls run in
        // this screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            this.onBackPressed()
        }

        showSecondPage_SmallBanner(findViewById<FrameLayout>(R.id.bannerView))

        type = intent.getIntExtra("TYPE", 0)
        when (type) {
            1 -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("投图片")
                modelList = intent.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList()
                // An empty list returns before any loading view or cast, so isTp stays false and
                // back leaves without the dialog.
                if (modelList.size == 0) return
                autoPlayPosition = intent.getIntExtra("AUTO_PLAY", 0)
                showLoading("正在准备投屏")
                // Must run before startImage, because its success callback reads time to decide
                // whether to schedule the next picture.
                getTime()
                startImage()
            }
            2 -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("投视频")
                model = intent.getParcelableExtra("MODEL")
                // A missing model returns early and nothing is cast.
                if (model == null) return
                // IS_MUTE is read only for video. Audio always starts with isMute false.
                isMute = intent.getBooleanExtra("IS_MUTE", false)
                showLoading("正在准备投屏")
                startVideo()
            }
            3 -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("投音频")
                model = intent.getParcelableExtra("MODEL")
                if (model == null) return
                showLoading("正在准备投屏")
                startAudio()
            }
        }
    }

    private fun startAudio() {
        try {
            // The audio screen reuses the video controller layout and shows a fixed icon instead
            // of a thumbnail.
            val cl_video_controller = findViewById<ConstraintLayout>(R.id.cl_video_controller)
            cl_video_controller.visibility = View.VISIBLE
            val path = model!!.path
            val iv_image = findViewById<ImageView>(R.id.iv_image)
            iv_image.setImageResource(R.mipmap.ic_audio_icon_5)
            val info = MediaInfo()
            // TextUtils.isEmpty is also true for null. In that case mediaId and uri are not
            // assigned here, but name and type are still set and start is still called.
            if (!TextUtils.isEmpty(path)) {
                // mediaId is the Base64 of the path's UTF-8 bytes, and NO_WRAP keeps it on one
                // line. For example, the path "/a" gives "L2E=".
                info.mediaId = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                info.uri = path
            }
            info.mediaName = model!!.name
            info.mediaType = type
            // The data source must be set before start, so that start acts on this MediaInfo.
            App.getContext().dLNAPlayer.setDataSource(info)
            App.getContext().dLNAPlayer.start(object : DLNAControlCallback {
                override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
                    hideLoading()
                    isTp = true
                    isPlay = true
                }

                override fun onFailure(
                    invocation: ActionInvocation<out Service<*, *>>?,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    // On a failed start the screen closes, finish runs before hideLoading, and
                    // isTp stays false.
                    ToastUtils.showLong("投屏错误，请重试")
                    finish()
                    hideLoading()
                }

                override fun onReceived(
                    invocation: ActionInvocation<out Service<*, *>>?,
                    vararg extra: Any?
                ) {
                    // Extra replies from the renderer are only logged.
                    Log.i("8899", "onReceived: $extra")
                }
            })
            findViewById<ImageView>(R.id.iv_play).setOnClickListener {
                // Taps that arrive before the start succeeds do nothing.
                if (!isTp) return@setOnClickListener
                // The icon and isPlay change right away. The pause and play callbacks ignore the
                // outcome, so a failed command leaves the UI in its new state.
                if (isPlay) {
                    isPlay = false
                    findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ic_play)
                    App.getContext().dLNAPlayer.pause(object : DLNAControlCallback {
                        override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
                        }

                        override fun onFailure(
                            invocation: ActionInvocation<out Service<*, *>>?,
                            errorCode: Int,
                            errorMsg: String?
                        ) {
                        }

                        override fun onReceived(
                            invocation: ActionInvocation<out Service<*, *>>?,
                            vararg extra: Any?
                        ) {
                        }
                    })
                } else {
                    isPlay = true
                    findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ic_pause)
                    App.getContext().dLNAPlayer.play(object : DLNAControlCallback {
                        override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
                        }

                        override fun onFailure(
                            invocation: ActionInvocation<out Service<*, *>>?,
                            errorCode: Int,
                            errorMsg: String?
                        ) {
                        }

                        override fun onReceived(
                            invocation: ActionInvocation<out Service<*, *>>?,
                            vararg extra: Any?
                        ) {
                        }
                    })
                }
            }
            findViewById<ImageView>(R.id.iv_mute).setOnClickListener {
                // The toast describes the state after the toggle: tapping while muted reports
                // unmuting.
                if (isMute) ToastUtils.showLong("取消静音") else ToastUtils.showLong("已静音")
                isMute = !isMute
                App.getContext().dLNAPlayer.mute(isMute, object : DLNAControlCallback {
                    override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
                    }

                    override fun onFailure(
                        invocation: ActionInvocation<out Service<*, *>>?,
                        errorCode: Int,
                        errorMsg: String?
                    ) {
                    }

                    override fun onReceived(
                        invocation: ActionInvocation<out Service<*, *>>?,
                        vararg extra: Any?
                    ) {
                    }
                })
            }
        } catch (e: Exception) {
            ToastUtils.showLong("投屏错误，请重试")
            finish()
            hideLoading()
        }
    }

    private fun startVideo() {
        try {
            val cl_video_controller = findViewById<ConstraintLayout>(R.id.cl_video_controller)
            cl_video_controller.visibility = View.VISIBLE
            val path = model!!.path
            // Glide loads a thumbnail from the same path that is cast.
            Glide.with(mContext).load(path).into(findViewById<ImageView>(R.id.iv_image))
            val info = MediaInfo()
            if (!TextUtils.isEmpty(path)) {
                info.mediaId = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                info.uri = path
            }
            info.mediaName = model!!.name
            info.mediaType = type
            App.getContext().dLNAPlayer.setDataSource(info)
            App.getContext().dLNAPlayer.start(object : DLNAControlCallback {
                override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
                    hideLoading()
                    isTp = true
                    isPlay = true
                    // Muting is sent only after start succeeds, and only when IS_MUTE was true.
                    if (isMute) {
                        ToastUtils.showLong("已静音播放")
                        App.getContext().dLNAPlayer.mute(isMute, object : DLNAControlCallback {
                            override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
                            }

                            override fun onFailure(
                                invocation: ActionInvocation<out Service<*, *>>?,
                                errorCode: Int,
                                errorMsg: String?
                            ) {
                            }

                            override fun onReceived(
                                invocation: ActionInvocation<out Service<*, *>>?,
                                vararg extra: Any?
                            ) {
                            }
                        })
                    }
                    // Posts VideoPositionLogger once on the play button's view, 3000 ms after a
                    // successful start.
                    findViewById<ImageView>(R.id.iv_play).postDelayed(VideoPositionLogger, 3000)
                }

                override fun onFailure(
                    invocation: ActionInvocation<out Service<*, *>>?,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    ToastUtils.showLong("投屏错误，请重试")
                    finish()
                    hideLoading()
                }

                override fun onReceived(
                    invocation: ActionInvocation<out Service<*, *>>?,
                    vararg extra: Any?
                ) {
                    Log.i("8899", "onReceived: $extra")
                }
            })
            findViewById<ImageView>(R.id.iv_play).setOnClickListener {
                if (!isTp) return@setOnClickListener
                if (isPlay) {
                    isPlay = false
                    findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ic_play)
                    // The outcomes of pause, play and mute are not handled in the video controls
                    // either.
                    App.getContext().dLNAPlayer.pause(EmptyControlCallback())
                } else {
                    isPlay = true
                    findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ic_pause)
                    App.getContext().dLNAPlayer.play(EmptyControlCallback())
                }
            }
            findViewById<ImageView>(R.id.iv_mute).setOnClickListener {
                if (isMute) ToastUtils.showLong("取消静音") else ToastUtils.showLong("已静音")
                isMute = !isMute
                App.getContext().dLNAPlayer.mute(isMute, EmptyControlCallback())
            }
        } catch (e: Exception) {
            ToastUtils.showLong("投屏错误，请重试")
            finish()
            hideLoading()
        }
    }

    /**
     * Called once from init, and afterwards from nextImage for each timed slide.
     */
    fun startImage() {
        try {
            // position stays in range because it wraps to 0 after the last index. An out-of-range
            // index would throw and be caught below.
            val path = modelList[position].path
            Glide.with(mContext).load(path)
                .into(findViewById<ImageView>(R.id.iv_image))
            val info = MediaInfo()
            if (!TextUtils.isEmpty(path)) {
                info.mediaId = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                info.uri = path
            }
            info.mediaName = modelList[position].name
            info.mediaType = type
            App.getContext().dLNAPlayer.setDataSource(info)
            App.getContext().dLNAPlayer.start(object : DLNAControlCallback {
                override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
                    hideLoading()
                    isTp = true
                    // The index advances only in picture mode with a non-zero interval. With three
                    // pictures, a success at position 2 sets it to 0, and startImage runs again
                    // after time ms, so the slideshow loops.
                    if (type == 1 && time > 0) {
                        // The index advances before the post, so the next call casts the following
                        // picture rather than repeating this one.
                        if (position == modelList.size - 1) position = 0 else position++
                        findViewById<QMUITopBarLayout>(R.id.topBar).postDelayed(nextImage, time)
                    }
                }

                override fun onFailure(
                    invocation: ActionInvocation<out Service<*, *>>?,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    ToastUtils.showLong("投屏错误，请重试")
                    finish()
                    hideLoading()
                }

                // Renderer replies are only logged.
                override fun onReceived(
                    invocation: ActionInvocation<out Service<*, *>>?,
                    vararg extra: Any?
                ) {
                    Log.i("8899", "onReceived: $extra")
                }
            })
        } catch (e: Exception) {
            ToastUtils.showLong("投屏错误，请重试")
            finish()
            hideLoading()
        }
    }

    /**
     * Maps the AUTO_PLAY choice to milliseconds. For example, 2 gives 5000. Any unlisted value,
     * including 0, gives 0, which turns the timer off.
     */
    private fun getTime() {
        time = when (autoPlayPosition) {
            1 -> 3000
            2 -> 5000
            3 -> 8000
            4 -> 10000
            5 -> 15000
            else -> 0
        }
    }

    override fun doOnBackPressed() {
        // Once casting has started, leaving needs confirmation and a stop command sent to the
        // renderer.
        if (isTp) {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("是否退出投屏？")
                .addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    // The pending slide is removed before stop, so no new startImage can cast
                    // again while the renderer is stopping.
                    findViewById<QMUITopBarLayout>(R.id.topBar).removeCallbacks(nextImage)
                    App.getContext().dLNAPlayer.stop(object : DLNAControlCallback {
                        override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
                            // Closes ImageTPActivity and VideoTPActivity along with this screen.
                            ActivityUtils.finishActivity(ImageTPActivity::class.java)
                            ActivityUtils.finishActivity(VideoTPActivity::class.java)
                            finish()
                        }

                        override fun onFailure(
                            invocation: ActionInvocation<out Service<*, *>>?,
                            errorCode: Int,
                            errorMsg: String?
                        ) {
                            // A failed stop is handled like a success, so confirming always closes
                            // the screens.
                            onSuccess(invocation)
                        }

                        override fun onReceived(
                            invocation: ActionInvocation<out Service<*, *>>?,
                            vararg extra: Any?
                        ) {
                        }
                    })
                }
                .show()
        } else {
            // When nothing has been cast yet, the other screens are closed and the default back
            // handling runs without a stop command.
            ActivityUtils.finishActivity(ImageTPActivity::class.java)
            ActivityUtils.finishActivity(VideoTPActivity::class.java)
            super.doOnBackPressed()
        }
    }

    override fun onDestroy() {
        // Removes a pending slide, so that startImage cannot run after the activity is gone.
        findViewById<QMUITopBarLayout>(R.id.topBar).removeCallbacks(nextImage)
        super.onDestroy()
    }

    /**
     * Supplies the layout that holds topBar, bannerView, iv_image and the controller views used
     * above.
     */
    override fun getContentViewId(): Int = R.layout.activity_tp

}
