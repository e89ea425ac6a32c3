/*
 * Plays the chosen video on a loop with a time readout and exports a reversed copy through
 * EpEditor. Once the view is prepared, playback and the progress handler start. The controller
 * button toggles between pause and play. The complete button shows a video ad, and save is posted
 * only after that ad closes. doSave picks the command from the two checkboxes.
 */
package com.elnodor.one.screen.activity

import Jni.VideoUitls

import VideoHandle.EpEditor

import android.graphics.Color
import android.os.Looper
import android.widget.ImageView
import android.widget.Toast

import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.base.BaseVideoActivity
import com.elnodor.one.screen.util.FileUtils
import com.elnodor.one.screen.util.MediaUtils

import kotlinx.android.synthetic.main.activity_inverted.*

class InvertedActivity : BaseVideoActivity() {

    var msec = 0
    var totalTime = "00:00"

    private val handler = VideoProgressHandler(this, Looper.getMainLooper())

    override fun init() {
        if (loadPath()) {
            topBar.setTitle("视频倒放").setTextColor(Color.WHITE)
            topBar.addLeftBackImageButton().setOnClickListener { finish() }
            topBar.addRightImageButton(R.mipmap.ic_complete, R.id.top_bar_right_image).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setOnClickListener { showVideoAd() }
            }
            initVideo()

            loadDialogAdVacation()
            showSecondPage_SmallBanner(bannerView)
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting queues save on the top bar's message queue instead of running it inside the
        // ad-close callback.
        topBar.post { save() }
    }

    private fun initVideo() {
        // The flag makes the time text, start and handler start run once, even if the prepared
        // listener fires again.
        var isPrepared = false
        video_view.setVideoPath(path1)
        video_view.setOnPreparedListener {
            if (!isPrepared) {
                isPrepared = true
                totalTime = MediaUtils.updateTime2(it.duration.toLong())
                tv_time.text = "00:00/${totalTime}"
                video_view.start()
                handler.start()
            }
        }

        //设置播放完成监听
        video_view.setOnCompletionListener {
            // Seeking back to zero and starting again makes playback loop.
            video_view.seekTo(0)
            video_view.start()
        }

        //设置播放控制
        qib_media_controller.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
            } else {
                video_view.start()
                handler.start()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While paused, the view moves to the stored msec position so the shown frame matches it.
        if (!video_view.isPlaying) {
            //更新播放进度
            video_view.seekTo(msec)
        }
    }

    override fun onPause() {
        super.onPause()
        if (video_view.isPlaying) {
            // The controller's own click pauses playback, so pausing goes through the same toggle
            // path.
            qib_media_controller.performClick()
        }
    }

    override fun doSave() {
        // If both boxes are unchecked, a toast is shown and nothing is exported.
        if (!(cb_inverted_audio.isChecked || cb_inverted_video.isChecked)) {
            Toast.makeText(this, "至少有一个视频或音频倒放！", Toast.LENGTH_SHORT).show()
            return
        }

        if (video_view.isPlaying) qib_media_controller.performClick()
        showLoadingC("正在处理...")
        // 生成导出参数
        val outFile = App.getContext().getVideoPath()
                .plus("/video_${FileUtils.getRandomFileName()}${path1.substring(path1.lastIndexOf("."))}")
        // This default applies when both boxes are checked: picture and sound are both reversed.
        var command = arrayOf("-i", path1, "-vf", "reverse", "-af", "areverse", "-preset", "superfast", outFile)
        if (cb_inverted_video.isChecked && !cb_inverted_audio.isChecked) {
            command = arrayOf("-i", path1, "-vf", "reverse", outFile)
        }
        if (!cb_inverted_video.isChecked && cb_inverted_audio.isChecked) {
            // With audio only, all streams are mapped, the video stream is copied unchanged and
            // only the audio is reversed.
            command = arrayOf("-i", path1, "-map", "0", "-c:v", "copy", "-af", "areverse", outFile)
        }

        EpEditor.execCmd(command, VideoUitls.getDuration(path1), onEditorListener(outFile))
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_inverted
    }
}
