/*
 * Previews a video with a live filter and exports a filtered copy as an MP4. Once the GL view
 * reports its surface texture, a MediaPlayer loops the source on it, and a main-thread handler
 * refreshes the elapsed/total time label every 50 ms. Choosing a filter in the horizontal list
 * updates both the preview and the shared composer params. Tapping the top-bar complete button
 * shows an ad when a filter other than position 0 is checked, and the ad's close callback calls
 * save. doSave pauses playback and runs Mp4Composer with those params; on success it refreshes the
 * gallery, and on failure it deletes the output file.
 */
package com.elnodor.one.screen.activity

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.marvhong.videoeffect.ComproserParams
import com.marvhong.videoeffect.GlVideoView
import com.marvhong.videoeffect.IVideoSurface
import com.marvhong.videoeffect.Resolution
import com.marvhong.videoeffect.composer.Mp4Composer
import com.marvhong.videoeffect.helper.MagicFilterFactory
import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.adapter.FilterAdapter
import com.elnodor.one.screen.base.BaseVideoActivity
import com.elnodor.one.screen.entity.FilterModel
import com.elnodor.one.screen.util.FileUtils
import com.elnodor.one.screen.util.MediaUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class FilterActivity : BaseVideoActivity() {

    /**
     * This is kept so that onDestroy can cancel an export that is still running when the screen
     * goes away.
     */
    private var mp4Composer: Mp4Composer? = null

    /**
     * This is the last known playback position in milliseconds. The ticker updates it, and
     * onResume seeks back to it.
     */
    var msec = 0
    /**
     * This is the formatted duration. It is set once the player is prepared and shown after the
     * elapsed time as "elapsed/total".
     */
    var totalTime = "00:00"
    val mediaPlayer = MediaPlayer()
    /**
     * This handler is the time ticker. Each message schedules the next one only while the player
     * is playing, so the chain stops by itself after a pause.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Posting this runnable sends message 0, which feeds back into handleMessage.
        private val runnable: Runnable = Runnable { this.start() }

        fun getRunnable(): Runnable {
            return this.runnable
        }

        fun start() {
            this.sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // While the player is playing, the handler shows the pause icon, stores the position,
            // updates the label and polls again after 50 ms. Otherwise it shows the play icon and
            // does not reschedule.
            if (this@FilterActivity.mediaPlayer.isPlaying) {
                (findViewById<View>(R.id.qib_media_controller) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_video_pause)
                msec = mediaPlayer.currentPosition
                findViewById<TextView>(R.id.tv_time).text = MediaUtils.updateTime2(msec.toLong()) + "/" + totalTime
                this.postDelayed(this.runnable, 50)
            } else {
                (findViewById<View>(R.id.qib_media_controller) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_video_play)
            }
        }
    }
    private lateinit var adapter: FilterAdapter

    override fun init() {
        // All setup, including player and filter list, runs only when loadPath returns true; path1
        // is used afterwards as the source.
        if (loadPath()) {
            findViewById<QMUITopBarLayout>(R.id.topBar)
                .setTitle("视频滤镜")
                .setTextColor(Color.WHITE)
            findViewById<QMUITopBarLayout>(R.id.topBar)
                .addLeftBackImageButton()
                .setOnClickListener {
                    finish()
                }
            findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightImageButton(R.mipmap.ic_complete, R.id.top_bar_right_image)
                .apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setOnClickListener {
                        // Position 0 counts as having no filter, so nothing is saved. Any other
                        // choice goes through the ad, and its close callback then triggers saving.
                        if (adapter.baseCheckPosition == 0) {
                            showNormalTip(this@FilterActivity.findViewById(R.id.topBar), "未选择滤镜，无需保存")
                        } else {
                            showVideoAd()
                        }
                    }
                }
            // 视频路径
            comproserParams.srcPath = path1
            // VideoView初始化回调
            findViewById<GlVideoView>(R.id.video_view).init(
            object : IVideoSurface {
                // The player needs the GL view's texture before it can render, so video setup
                // waits for this callback.
                override fun onCreated(texture: SurfaceTexture) {
                    initVideo(texture)
                }
            })
            initFilter()
            loadDialogAdVacation()
            showSecondPage_SmallBanner(findViewById(R.id.bannerView))
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers save to the view's message queue instead of running it inside the
        // ad-close callback.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            save()
        }
    }

    private fun initVideo(surfaceTexture: SurfaceTexture) {
            try {
                mediaPlayer.setDataSource(this.path1)
                val surface = Surface(surfaceTexture)
                mediaPlayer.setSurface(surface)
                surface.release()
                mediaPlayer.isLooping = true
                // This flag makes the first-start work run only once, even if the prepared
                // listener fires again.
                var isPrepared = false
                mediaPlayer.setOnPreparedListener { mp ->
                    if (!isPrepared) {
                        isPrepared = true
                        this.totalTime = MediaUtils.updateTime2(mp.duration.toLong())
                        findViewById<TextView>(R.id.tv_time).text = "00:00/$totalTime"
                        mediaPlayer.start()
                        this.handler.start()
                        // The source resolution is recorded for the composer, so the export knows
                        // the input size.
                        comproserParams.inputResolution = Resolution(mp.videoWidth, mp.videoHeight)
                        // 适配VideoView大小
                        val layoutParams = findViewById<View>(R.id.video_view).layoutParams
                        // The view is resized to fit the video while keeping its aspect ratio. For
                        // example, a 1920x1080 video (ratio 1.78) in a 1080x1500 view (0.72) is
                        // wider, so the width stays 1080 and the height becomes 607. Otherwise the
                        // view keeps its height and the width is scaled.
                        val videoRatio = mp.videoWidth.toFloat() / mp.videoHeight
                        if (videoRatio > findViewById<View>(R.id.video_view).width.toFloat() / findViewById<View>(R.id.video_view).height) {
                            layoutParams.width = findViewById<View>(R.id.video_view).width
                            layoutParams.height = (findViewById<View>(R.id.video_view).width / videoRatio).toInt()
                        } else {
                            layoutParams.width = (findViewById<View>(R.id.video_view).height * videoRatio).toInt()
                            layoutParams.height = findViewById<View>(R.id.video_view).height
                        }
                        findViewById<View>(R.id.video_view).layoutParams = layoutParams
                    }
                }
                mediaPlayer.isLooping = true
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 播放暂停按钮
            findViewById<View>(R.id.qib_media_controller).setOnClickListener {
                // Resuming also restarts the ticker, because the handler stopped rescheduling when
                // it saw the player paused.
                if (this.mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                } else {
                    mediaPlayer.start()
                    handler.start()
                }
            }
    }

    private fun initFilter() {
        adapter = FilterAdapter(FilterModel.getVideoModel())
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.updateCheckPosition(position)) {
                comproserParams.filter = MagicFilterFactory.getFilter(adapter.getItem(position).type)
                findViewById<GlVideoView>(R.id.video_view).setFilter(comproserParams.filter)
            }
        }
        // The list is horizontal, and change animations are turned off so that rebinding the
        // checked row is not animated.
        findViewById<RecyclerView>(R.id.recycler_filter)
            .run {
            layoutManager = LinearLayoutManager(this@FilterActivity, OrientationHelper.HORIZONTAL, false)
            adapter = this@FilterActivity.adapter
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    override fun onResume() {
        super.onResume()
        // This returns the paused player to the position the ticker last stored.
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.seekTo(msec)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing through the button's click handler keeps the icon and the ticker in step with
        // the player.
        if (this.mediaPlayer.isPlaying) {
            findViewById<View>(R.id.qib_media_controller).performClick()
        }
    }

    override fun onDestroy() {
        // The export is cancelled and the player released before super.onDestroy runs.
        mp4Composer?.cancel()
        this.mediaPlayer.release()
        super.onDestroy()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_filter
    }

    /**
     * These are the shared export settings. The source path, input resolution and filter are
     * filled in while the screen is used; destPath is set only at save time.
     */
    val comproserParams = ComproserParams()

    override fun doSave() {
        // Playback is paused through the same button, so the icon also switches to play.
        if (mediaPlayer.isPlaying) {
            findViewById<View>(R.id.qib_media_controller).performClick()
        }
        showLoadingC("正在处理...")
        comproserParams.run {
            // A random file name under the app's video directory gives each export its own output
            // path.
            destPath = App.getContext().videoPath + "/video_" + FileUtils.getRandomFileName() + ".mp4"
        }
        mp4Composer = Mp4Composer(comproserParams)
            .listener(object : Mp4Composer.Listener {
                override fun onProgress(progress: Double) {
                    println("doFilter---onProgress: $progress")
                }

                // Composer callbacks switch to the UI thread with runOnUiThread before touching
                // any views.
                override fun onCompleted() {
                    println("doFilter---onCompleted")
                    runOnUiThread {
                        hideLoading()
                        // The new file is registered with the system media, and then the screen
                        // closes.
                        MediaUtils.refreshSystemMedia(
                            this@FilterActivity.mContext,
                            comproserParams.destPath
                        )
                        Toast.makeText(
                            this@FilterActivity,
                            "保存成功！可在系统相册查看~",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }

                override fun onFailed(exception: Exception) {
                    println("doFilter---onFailed()")
                    runOnUiThread {
                        hideLoading()
                        // On failure the output file is deleted and an error tip is shown, leaving
                        // the user on the screen.
                        FileUtils.delFile(comproserParams.destPath)
                        showErrorTip(findViewById(R.id.topBar), "视频保存失败！")
                    }
                }
            }).start()
    }
}
