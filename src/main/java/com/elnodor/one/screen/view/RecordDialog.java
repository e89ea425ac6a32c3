/*
 * A bottom popup whose single button toggles recording: the first click makes a MediaRecorder
 * write AAC in MPEG-4 to a timestamped file in the app's external Music folder, the second stops
 * it, posts a RecordEvent with the name, path and mm:ss length on the EventBus, and closes. A
 * main-thread handler reruns tick each second to show the elapsed time. A null recorder marks the
 * idle state; fail and onDismiss both release it and stop the ticker.
 */
package com.elnodor.one.screen.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.elnodor.one.screen.App;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.entity.RecordEvent;
import com.lxj.xpopup.core.BottomPopupView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Records from the microphone into an .m4a file and posts a RecordEvent.
public class RecordDialog extends BottomPopupView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tvRecordTime;
    private TextView tvRecord;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    /**
     * Reposts itself every 1000 ms until removeCallbacks; the text is computed from startTime, so
     * late ticks don't add drift.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tvRecordTime.setText(format(SystemClock.elapsedRealtime() - startTime));
            handler.postDelayed(this, 1000);
        }
    };

    public RecordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_record;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvRecordTime = findViewById(R.id.tv_record_time);
        tvRecord = findViewById(R.id.tv_record);
        tvRecordTime.setText(format(0));
        tvRecord.setText("开始录音");
        tvRecord.setOnClickListener(v -> {
            if (recorder == null) {
                start();
            } else {
                stop();
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Releases a recorder still running when the popup closes mid-recording; no RecordEvent is
        // posted for that file.
        handler.removeCallbacks(tick);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void start() {
        // Second resolution keeps names distinct unless two recordings start within the same
        // second.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        file = new File(App.getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "录音" + time + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            fail();
            return;
        }
        // Taken only after start() succeeds, so both the shown time and the posted duration leave
        // out setup.
        startTime = SystemClock.elapsedRealtime();
        tvRecord.setText("停止录音");
        handler.post(tick);
    }

    private void stop() {
        handler.removeCallbacks(tick);
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (Exception e) {
            fail();
            return;
        }
        recorder.release();
        recorder = null;
        EventBus.getDefault().post(new RecordEvent(file.getName(), file.getAbsolutePath(), format(duration)));
        dismiss();
    }

    private void fail() {
        handler.removeCallbacks(tick);
        recorder.release();
        recorder = null;
        tvRecordTime.setText(format(0));
        tvRecord.setText("开始录音");
        ToastUtils.showShort("录音失败");
    }

    private static String format(long ms) {
        long s = ms / 1000;
        // Whole seconds only, e.g. 125400 ms → 125 s → 02:05; minutes are not capped at 59.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
