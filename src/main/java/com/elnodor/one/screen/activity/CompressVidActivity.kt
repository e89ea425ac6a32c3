/*
 * Previews a list of videos passed in the intent, lets the user pick a resolution scale and a
 * quality, and then compresses the videos one after another with FFmpeg. A save click resets the
 * counters and starts with the first video. Each success or failure callback from the subscriber
 * marks that item in the adapter, increments a counter, and then either starts the next video or
 * shows a summary. While a batch runs, isCompress blocks a second batch and makes back ask for
 * confirmation. A main-looper handler polls playback position every 50 ms while playing.
 */
package com.elnodor.one.screen.activity

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.adapter.CompressVidAdapter
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.entity.event.RxFFmpegMediaInfo
import com.elnodor.one.screen.util.FileUtils
import com.elnodor.one.screen.util.MediaUtils
import com.elnodor.one.screen.util.MyRxFFmpegSubscriber
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke

import kotlinx.android.synthetic.main.activity_compress_vid.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CompressVidActivity : AdActivity(), MyRxFFmpegSubscriber.Listener {

    companion object {
        /**
         * Intent extra key shared by show(), which writes the list, and init(), which reads it
         * back.
         */
        private const val paramsVids = "VIDS"

        fun show(context: Context?, videos: ArrayList<MediaModel>) {
            context?.startActivity<CompressVidActivity>(paramsVids to videos)
        }
    }

    lateinit var videos: ArrayList<MediaModel>
    private lateinit var adapter: CompressVidAdapter

    /**
     * Scale factor for width and height, derived from sb_pixel's progress plus 10, divided by 100.
     */
    private var pixel = 0.5f
    /**
     * Derived the same way from sb_quality and turned into a CRF value in compress().
     */
    private var quality = 0.5f
    /**
     * Index of the video currently being compressed; onSuccess and onFail each advance it.
     */
    var compressIndex = 0
    private var successSize = 0
    private var failSize = 0
    /**
     * True from the save click until compressOver(); guards save and back.
     */
    var isCompress = false

    override fun getContentViewId(): Int {
        return R.layout.activity_compress_vid
    }

    override fun init() {
        topBar.setTitle("视频压缩")
        topBar.addLeftBackImageButton().setOnClickListener {
            doOnBackPressed()
        }

        // A null or empty list finishes the activity before videos is assigned, so nothing below
        // runs.
        val list = intent.getParcelableArrayListExtra<MediaModel>(paramsVids)
        if (list.isNullOrEmpty()) {
            toast("视频错误！")
            finish()
            return
        }
        videos = list

        adapter = CompressVidAdapter(videos)
        adapter.setOnItemClickListener { _, _, position ->
            showVideo(position)
        }
        recycler_compress_vid.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_compress_vid.adapter = adapter
        (recycler_compress_vid.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        initListener()

        showVideo(0)

        showSecondPage_SmallBanner(bannerView)
    }

    /**
     * Pauses any playback, loads the chosen video at 100 ms and resets the seek bar's range to its
     * durationV.
     */
    private fun showVideo(position: Int) {
        if (video_view.isPlaying) {
            video_view.pause()
        }
        val video = videos[position]
        video_view.setVideoPath(video.path)
        video_view.seekTo(100)
        sb_video.progress = 0
        sb_video.max = video.durationV.toInt()
        tv_video_time_end.text = video.duration

        tv_compress_vid_info.text = "${video.width}x${video.height}  ${video.size}"
    }

    private fun initListener() {
        // Rewinds to the same 100 ms start point and resets the bar when playback ends.
        video_view.setOnCompletionListener {
            ib_play.setImageResource(R.mipmap.ic_video_play)
            video_view.seekTo(100)
            sb_video.progress = 0
        }

        ib_play.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                ib_play.setImageResource(R.mipmap.ic_video_play)
            } else {
                video_view.start()
                ib_play.setImageResource(R.mipmap.ic_video_pause)
                // Starts the polling loop, which ends itself once the video stops playing.
                handler.start()
            }
        }

        sb_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_video_time_start.text = MediaUtils.updateTime2(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isDragSb = true
            }

            // The seek is applied only when the drag ends; while isDragSb is true the handler
            // leaves the bar alone.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isDragSb = false
                video_view.seekTo(sb_video.progress)
            }
        })
        sb_pixel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Offset of 10 keeps the factor above zero: progress 40 gives 0.5 and shows "50%".
                pixel = (progress + 10) / 100f
                tv_pixel.text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        sb_quality.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                quality = (progress + 10) / 100f
                tv_quality.text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        qib_save.setOnClickListener {
            // Ignores clicks while a batch is running.
            if (isCompress) return@setOnClickListener
            //从第一个视频开始依次压缩
            isCompress = true
            compressIndex = 0
            successSize = 0
            failSize = 0
            compress(videos[0].path)
        }
    }

    fun compress(path: String) {
        RxFFmpegMediaInfo(path).print()

        // Random output name in the app's video folder; the subscriber carries it back to the
        // callbacks for refresh or deletion.
        val fullPathTemp = "${App.getContext().videoPath}/${FileUtils.getRandomFileName()}.mp4"

        //构造执行语句
        val commands = RxFFmpegCommandList()
        commands.append("-i")
                .append(path)
                .append("-vf")
                .append("scale=trunc(iw*$pixel/2)*2:trunc(ih*$pixel/2)*2")
                .append("-crf")
                .append("${((1 - quality) * 51).toInt()}")
                .append(fullPathTemp)

        // A synchronous exception is routed through onFail, so the batch moves on exactly as after
        // an asynchronous failure.
        try {
            //开始执行FFmpeg命令
            myRxFFmpegSubscriber = MyRxFFmpegSubscriber(this)
                    .setListener(this)
                    .setOutputPath(fullPathTemp)
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commands.build())
                    .safeSubscribe(myRxFFmpegSubscriber)
        } catch (e: Exception) {
            e.printStackTrace()
            onFail(e.message, fullPathTemp)
        }
    }

    /**
     * Ends the batch and reports both counters in a dialog that must be dismissed with its button.
     */
    private fun compressOver() {
        isCompress = false
        QMUIDialog.MessageDialogBuilder(this).setMessage("压缩结束，${successSize}个压缩成功，${failSize}压缩失败!")
                .addAction("确定") { dialog, index ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show()
    }

    /**
     * Held so onDestroy can dispose the subscription of the current run.
     */
    private var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null

    override fun onSuccess(outputPath: String?) {
        MediaUtils.refreshSystemMedia(this, outputPath)

        adapter.setCompressPosition(compressIndex, 100)
        successSize++
        if (successSize + failSize == videos.size) {
            compressOver()
        } else {
            // Pre-increments so the next video is compressed under the updated index.
            if (++compressIndex < videos.size) {
                val video = videos[compressIndex]
                compress(video.path)
            }
        }
    }

    /**
     * Only positive progress is forwarded; 100 marks success and -100 marks failure.
     */
    override fun onProgress(progress: Int) {
        if (progress > 0) {
            adapter.setCompressPosition(compressIndex, progress)
        }
    }

    override fun onFail(errorMsg: String?, outputPath: String?) {
        // Removes the incomplete output file before recording the failure.
        MediaUtils.deleteVideo(this, outputPath)

        adapter.setCompressPosition(compressIndex, -100)
        failSize++
        if (successSize + failSize == videos.size) {
            compressOver()
        } else {
            if (++compressIndex < videos.size) {
                val video = videos[compressIndex]
                compress(video.path)
            }
        }
    }

    var isDragSb = false

    /**
     * Each message copies the playback position into the seek bar and reposts itself after 50 ms.
     * When the video is no longer playing, the loop stops and the play icon is restored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        val runnable = Runnable { start() }

        fun start() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            if (video_view.isPlaying) {
                if (!isDragSb) {
                    sb_video.progress = video_view.currentPosition
                }
                postDelayed(runnable, 50)
            } else {
                ib_play.setImageResource(R.mipmap.ic_video_play)
            }
        }
    }

    /**
     * Restores the position that onPause saved into the seek bar, or the 100 ms start point if it
     * is still at zero.
     */
    override fun onResume() {
        if (sb_video.progress == 0) {
            video_view.seekTo(100)
        } else {
            video_view.seekTo(sb_video.progress)
        }
        super.onResume()
    }

    override fun onPause() {
        if (video_view.isPlaying) {
            sb_video.progress = video_view.currentPosition
            video_view.pause()
            ib_play.setImageResource(R.mipmap.ic_video_play)
        }
        super.onPause()
    }

    /**
     * During a batch, asks before finishing; the running job's subscription is then disposed in
     * onDestroy.
     */
    override fun doOnBackPressed() {
        if (isCompress) {
            QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("正在压缩视频，确定要退出吗？")
                    .addAction("取消") { dialog, index ->
                        dialog.dismiss()
                    }
                    .addAction("确定") { dialog, index ->
                        dialog.dismiss()
                        finish()
                    }
                    .show()
        } else {
            super.doOnBackPressed()
        }
    }

    /**
     * Disposes the current FFmpeg subscription, if any, before the activity goes away.
     */
    override fun onDestroy() {
        myRxFFmpegSubscriber?.dispose()
        super.onDestroy()
    }
}
