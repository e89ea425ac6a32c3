/*
 * Exercises video casting end to end. A real ffmpeg clip is opened in VideoTPActivity, optionally
 * edited, and handed to TPActivity, which plays it on a StandInTv found through the app's device
 * search. open gives Robolectric the clip's facts, namely the retriever duration, the VideoView
 * duration and a prepared player, because the shadowed media classes do not read the file. The
 * player field keeps that prepared player so a test can check it after a failed edit. TV state is
 * read through the TV's getters and waited on with TestSupport.idleUntil.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.elnodor.one.screen.activity.TPActivity;
import com.elnodor.one.screen.activity.VideoTPActivity;
import com.elnodor.one.screen.entity.MediaModel;
import com.elnodor.one.screen.view.VideoCropSeekBar;
import com.toupin.tv.StandInTv;

import Jni.VideoUitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoCastTest {

    private final App app = App.getContext();
    /**
     * Set by each open call and replaced by the next one.
     */
    private MediaPlayer player; // the editor's prepared player

    /** Opens the editor on a 4 s 160x120 video; Robolectric's shadowed VideoView and retriever are told its facts. */
    private VideoTPActivity open(File video) throws Exception {
        MediaModel model = ImageCastTest.model(video);
        model.setWidth(160);
        model.setHeight(120);
        model.setDurationV(4000);
        // Registered under the data source built from the clip's path, so a duration lookup on
        // that path returns 4000 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(video.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        VideoTPActivity activity = Robolectric.buildActivity(VideoTPActivity.class, new Intent(app, VideoTPActivity.class)
                .putParcelableArrayListExtra("MODEL_LIST", new ArrayList<>(Collections.singletonList(model)))).setup().get();
        VideoView view = activity.findViewById(R.id.video_view);
        // Robolectric's VideoView reads no file, so its duration is set by hand.
        shadowOf(view).setDuration(4000);
        // Waits until the view has been laid out before the prepared callback fires.
        TestSupport.idleUntil(() -> view.getWidth() > 0);
        // An anonymous subclass supplies the 160x120 frame size, which the shadowed player does
        // not report from the file.
        player = new MediaPlayer() { // the video's size, as VideoView's prepared player reports it
            @Override
            public int getVideoWidth() {
                return 160;
            }

            @Override
            public int getVideoHeight() {
                return 120;
            }
        };
        // Without this entry the shadowed player has no media info for the path, and prepare would
        // not give a 4000 ms player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // EMULATE makes calls made in a wrong state behave as the platform player reports them,
        // instead of asserting.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as on a phone
        player.setDataSource(video.getPath());
        player.prepare();
        // Fires the VideoView's prepared callback by hand, so the editor sees this ready player.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return activity;
    }

    private static void addText(VideoTPActivity activity) {
        // Opens the text panel, types "Hi" and confirms, adding one text overlay.
        activity.findViewById(R.id.iv_text).performClick();
        ((EditText) activity.findViewById(R.id.et_text)).setText("Hi");
        activity.findViewById(R.id.qib_sure_text).performClick();
    }

    private static void drag(View bar, float from, float to) {
        // Down, move and up at the same timestamp form one drag from the from position to the to
        // position.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void anUnchangedVideoIsCastAtOnceAndControlledOnTheTv() throws Exception {
        // Connecting first gives the editor and the cast screen a chosen device.
        StandInTv tv = TestSupport.connect(TestSupport.startTvs("Living room")[0]);
        File video = TestSupport.video(new File(app.getVideoPath(), "clip.mp4"), 4);
        VideoTPActivity editor = open(video);
        // Mute is set before casting, so the cast intent must carry it as IS_MUTE.
        editor.findViewById(R.id.iv_mute).performClick();
        // With no edits, the tick starts the cast screen at once.
        editor.findViewById(R.id.top_bar_right_image).performClick();
        Intent cast = shadowOf(editor).getNextStartedActivity();
        assertTrue(cast.getBooleanExtra("IS_MUTE", false));

        TPActivity tp = Robolectric.buildActivity(TPActivity.class, cast).setup().get();
        TestSupport.idleUntil(() -> "PLAYING".equals(tv.getState()) && tv.isMuted());
        // The TV fetched exactly the original file's bytes, so no new video was made.
        assertEquals(video.length(), tv.getFetchedBytes());
        // Waits for a logged position query that names this media URI, which shows the cast screen
        // is polling the TV.
        TestSupport.idleUntil(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("PositionInfo(") && log.msg.contains(tv.getUri())));
        // The play button toggles between pause and play, and each step is waited for on the TV.
        tp.findViewById(R.id.iv_play).performClick();
        TestSupport.idleUntil(() -> "PAUSED_PLAYBACK".equals(tv.getState()));
        tp.findViewById(R.id.iv_play).performClick();
        TestSupport.idleUntil(() -> "PLAYING".equals(tv.getState()));
        tp.findViewById(R.id.iv_mute).performClick();
        TestSupport.idleUntil(() -> !tv.isMuted());

        // Back asks for confirmation. Confirming stops the TV and finishes both the cast screen
        // and the editor.
        tp.onBackPressed();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(TestSupport.findText(dialog, "是否退出投屏？"));
        TestSupport.findText(dialog, "确定").performClick();
        TestSupport.idleUntil(() -> "STOPPED".equals(tv.getState()) && tp.isFinishing() && editor.isFinishing());
        TestSupport.stop(tv);
    }

    @Test
    public void aCropAndAStickerMakeANewVideoThatIsCast() throws Exception {
        StandInTv tv = TestSupport.connect(TestSupport.startTvs("Bedroom")[0]);
        File video = TestSupport.video(new File(app.getVideoPath(), "clip.mp4"), 4);
        VideoTPActivity editor = open(video);
        editor.findViewById(R.id.iv_time_crop).performClick();
        VideoCropSeekBar bar = editor.findViewById(R.id.video_crop_seek_bar);
        TestSupport.idleUntil(() -> bar.getWidth() > 0);
        // The left handle moves from the start to a quarter, and the right handle from the end to
        // three quarters. On a 4 s clip that aims near 1000 and 3000 ms, hence the strict
        // 500..3500 check.
        drag(bar, 0, bar.getWidth() / 4f);
        drag(bar, bar.getWidth(), bar.getWidth() * 3 / 4f);
        long start = bar.getLeftSlideSecond();
        long end = bar.getRightSlideSecond();
        assertTrue(start > 500 && end < 3500);
        addText(editor);
        editor.findViewById(R.id.top_bar_right_image).performClick();

        // The edit finishes later, so the test waits until the cast intent has been started.
        TestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent cast = shadowOf(editor).getNextStartedActivity();
        // The cast carries the newly made file, which must sit in the app's video folder.
        File made = new File(((MediaModel) cast.getParcelableExtra("MODEL")).getPath());
        assertEquals(new File(app.getVideoPath()), made.getParentFile());
        // The slide positions are in ms and are multiplied by 1000 to compare with getDuration.
        // For example, a 1000–3000 ms range expects 2,000,000, with 300,000 of leeway.
        assertEquals((end - start) * 1000, VideoUitls.getDuration(made.getPath()), 300000);
        Robolectric.buildActivity(TPActivity.class, cast).setup();
        TestSupport.idleUntil(() -> "PLAYING".equals(tv.getState()) && tv.getFetchedBytes() == made.length());
        TestSupport.stop(tv);
    }

    @Test
    public void aFailedEditAndAFailingTvAreReported() throws Exception {
        // Built with true, this TV is expected to fail the cast, as the error toast below shows.
        StandInTv tv = new StandInTv("Broken", true);
        tv.start(0, 0);
        TestSupport.connect(tv);
        File video = TestSupport.video(new File(app.getVideoPath(), "clip.mp4"), 1);
        // Opens the cast screen directly with a MODEL and TYPE 2, without going through the
        // editor.
        TPActivity tp = Robolectric.buildActivity(TPActivity.class, new Intent(app, TPActivity.class)
                .putExtra("MODEL", ImageCastTest.model(video)).putExtra("TYPE", 2)).setup().get();
        ImageCastTest.toast("投屏错误，请重试");
        assertTrue(tp.isFinishing());
        TestSupport.stop(tv);

        File broken = new File(app.getVideoPath(), "broken.mp4");
        // Bytes that are not a video, so editing them must fail.
        Files.write(broken.toPath(), "not a video".getBytes());
        // open still works here because the shadows supply the media facts whatever the file
        // holds.
        VideoTPActivity editor = open(broken);
        addText(editor);
        editor.findViewById(R.id.top_bar_right_image).performClick();
        ImageCastTest.toast("视频编辑失败");
        assertTrue(player.isPlaying()); // the preview plays on
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Only the two input files remain in the folder. A leftover output would make three.
        assertEquals(2, new File(app.getVideoPath()).list().length); // clip and broken: no half-made video left
    }
}
