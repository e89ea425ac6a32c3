/*
 * Handles the result of a video edit for VideoTPActivity. On success it points the activity's
 * model at the output file and opens TPActivity with TYPE 2. On failure it deletes the output
 * file, shows a toast and restarts the activity's media player if it has one. Progress updates are
 * ignored.
 */
package com.elnodor.one.screen.activity

import VideoHandle.OnEditorListener
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.elnodor.one.screen.R
import com.elnodor.one.screen.util.FileUtils
import org.jetbrains.anko.startActivity

class VideoEditListener internal constructor(private val activity: VideoTPActivity, private val name: String, private val outputPath: String) :
    OnEditorListener {
    override fun onSuccess() {
        // UI work is wrapped in runOnUiThread so it runs on the main thread, whichever thread
        // calls this callback.
        activity.runOnUiThread {
            activity.hideLoading()
            activity.model.name = name
            activity.model.path = outputPath
            val ivMute = activity.findViewById<ImageView>(R.id.iv_mute)
            // The mute flag passed on is whether the iv_mute view is currently selected.
            activity.startActivity<TPActivity>("MODEL" to activity.model, "TYPE" to 2, "IS_MUTE" to ivMute.isSelected)
        }
    }

    override fun onFailure() {
        FileUtils.delFile(outputPath)
        activity.runOnUiThread {
            activity.hideLoading()
            ToastUtils.showLong("视频编辑失败")
            activity.mediaPlayer?.start()
        }
    }

    override fun onProgress(progress: Float) {}
}
