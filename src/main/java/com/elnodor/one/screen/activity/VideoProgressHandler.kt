/*
 * Polls the activity's video view on this handler's looper: each message refreshes the play/pause
 * icon and the time text. While the video plays, the handler reschedules itself every 50 ms. The
 * loop stops once playback has stopped.
 */
package com.elnodor.one.screen.activity

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.elnodor.one.screen.R
import com.elnodor.one.screen.util.MediaUtils

import kotlinx.android.synthetic.main.activity_inverted.*

/**
 * Refreshes the play/pause icon and the progress text of [InvertedActivity] while the video plays.
 */
class VideoProgressHandler(private val activity: InvertedActivity, looper: Looper) : Handler(looper) {

    fun start() {
        // The message code is ignored; any message runs one refresh.
        sendEmptyMessage(0)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        if (activity.video_view.isPlaying) {
            activity.qib_media_controller.setImageResource(R.mipmap.ic_video_pause)
            // Stores the position on the activity so other code there can read it.
            activity.msec = activity.video_view.currentPosition
            activity.tv_time.text = "${MediaUtils.updateTime2(activity.msec.toLong())}/${activity.totalTime}"
            // Posting runnable, which calls start(), keeps polling. After a pause, start() must be
            // called again.
            postDelayed(runnable, 50)
        } else {
            activity.qib_media_controller.setImageResource(R.mipmap.ic_video_play)
        }
    }

    val runnable = Runnable {
        start()
    }
}
