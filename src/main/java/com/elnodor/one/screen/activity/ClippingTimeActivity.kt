/*
 * Lets the user choose a start and end time on a range bar while the video loops, then cuts the
 * video to that span with EpEditor. init loads the path, builds the top bar, and wires up playback
 * and the range listener. The range listener keeps start and end in seconds, and the confirm
 * button checks them before showing an ad. When the ad closes, save is posted, and doSave runs the
 * clip. A main-looper handler polls the play position every 50 ms into msec, and onResume seeks
 * back to that position.
 */
package com.elnodor.one.screen.activity

import VideoHandle.EpEditor
import VideoHandle.EpVideo

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.base.BaseVideoActivity
import com.elnodor.one.screen.util.FileUtils
import com.elnodor.one.screen.util.MediaUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.activity_clipping_time.*

class ClippingTimeActivity : BaseVideoActivity() {
    // Held in seconds, derived from the range bar's millisecond values; both stay 0 until the
    // range listener first runs.
    private var start: Float = 0f
    private var end: Float = 0f
    // Last play position in milliseconds, written by the handler on each tick.
    var msec = 0
    var totalTime = "00:00"
    override fun getContentViewId(): Int {
        return R.layout.activity_clipping_time
    }

    override fun init() {
        if (!loadPath()) {
            return
        }
        topBar.setTitle("视频时长裁剪").setTextColor(Color.WHITE)
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val ib_topbar_ok: QMUIAlphaImageButton =
            topBar.addRightImageButton(R.mipmap.ic_complete, R.id.top_bar_right_image)
        ib_topbar_ok.scaleType = ImageView.ScaleType.CENTER_INSIDE
        ib_topbar_ok.setOnClickListener {
            // Both still 0 means no range was ever reported, so there is nothing to cut.
            if (start == 0f && end == 0f) {
                showNormalTip(topBar, "裁剪错误！")
            } else if (start == 0f && end == video_view.duration / 1000f) {
                showNormalTip(topBar, "没有裁剪，无需保存！")
            } else {
                showVideoAd()
            }
        }
        initVideo()
        initClippingTime()
        showSecondPage_SmallBanner(bannerView)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers save to the next main-thread pass, after the ad close has finished.
        topBar.post {
            save()
        }
    }

    private fun initVideo() {
        var isPrepared = false
        video_view.setVideoPath(path1)
        video_view.setOnPreparedListener {
            // The flag makes setup run once, so a repeated prepared callback cannot reset the
            // user's range or start a second polling loop.
            if (!isPrepared) {
                isPrepared = true
                totalTime = MediaUtils.updateTime2(it.duration.toLong())
                tv_time.text = "00:00/$totalTime"
                tv_clipping_time.text = "预估裁剪后时长：$totalTime"
                // Range is in milliseconds; the third argument keeps the handles at least 1000 ms
                // apart.
                sb_range_time.setRange(0f, it.duration.toFloat(), 1000f)
                sb_range_time.setProgress(0f, it.duration.toFloat())
                video_view.start()
                handler.start()
            }
        }
        video_view.setOnCompletionListener {
            video_view.seekTo(0)
            video_view.start()
        }
        qib_media_controller.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
            } else {
                video_view.start()
                // Polling stops itself once playback pauses, so it must be restarted here.
                handler.start()
            }
        }

    }

    private fun initClippingTime() {
        sb_range_time.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                sb_range_time.leftSeekBar.setIndicatorText(MediaUtils.updateTime2(leftValue.toLong()))
                sb_range_time.rightSeekBar.setIndicatorText(MediaUtils.updateTime2(rightValue.toLong()))
                // Converts milliseconds to seconds, e.g. 2500 becomes 2.5, the unit clip expects.
                start = leftValue / 1000f
                end = rightValue / 1000f
                tv_clipping_time.text =
                    MediaUtils.formatTimeUnit2("预估裁剪后时长：", rightValue.toLong(), leftValue.toLong())
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (!video_view.isPlaying) {
            // Restores the position last recorded by the handler, since it was paused in onPause.
            video_view.seekTo(msec)
        }
    }

    override fun onPause() {
        super.onPause()
        if (video_view.isPlaying) {
            // Pausing through the button keeps the icon in step on the handler's next tick.
            qib_media_controller.performClick()
        }
    }

    // Refreshes the play button and the elapsed time every 50 ms while the video plays
    private val handler = object : Handler(Looper.getMainLooper()) {
        fun start() {
            sendEmptyMessage(0)
        }

        val runnable = Runnable { start() }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // When not playing, no new message is posted, which ends the loop until start is
            // called again.
            if (video_view.isPlaying) {
                qib_media_controller.setImageResource(R.mipmap.ic_video_pause)
                msec = video_view.currentPosition
                tv_time.text = MediaUtils.updateTime2(msec) + "/" + totalTime
                postDelayed(runnable, 50)
            } else {
                qib_media_controller.setImageResource(R.mipmap.ic_video_play)
            }
        }
    }


    override fun doSave() {
        if (video_view.isPlaying) {
            qib_media_controller.performClick()
        }
        showLoadingC("正在裁剪...")
        val videoPath = App.getContext().videoPath
        val randomFileName = FileUtils.getRandomFileName()
        val dotIndex = path1.lastIndexOf(".")
        // Keeps the source file's extension so the output uses the same container.
        val extension = path1.substring(dotIndex)
        val output = "$videoPath/video_$randomFileName$extension"
        val epVideo = EpVideo(path1)
        // Second argument is a length, not an end time: start 2.5 and end 10 give 7.5 seconds.
        epVideo.clip(start, end - start)

        EpEditor.exec(epVideo, EpEditor.OutputOption(output), onEditorListener(output))
    }
}
