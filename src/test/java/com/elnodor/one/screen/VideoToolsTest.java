/*
 * Runs each video tool screen against real ffmpeg clips and checks the written files with ffprobe.
 * Reverse, trim, filter and compress each refuse a save when there is nothing to do, then write
 * files to the app's video folder whose streams, duration, frame stats, size or bit rate must
 * match the choice. setUp makes a 3 s clip whose path contains a space and registers its duration
 * with the shadowed player. Outputs are found by listing the video folder before and after a save,
 * so each test expects only its own new files there. save taps the tick and runs the looper for
 * 200 ms, and callers then wait for the result with idleUntil.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodor.one.screen.activity.ClippingTimeActivity;
import com.elnodor.one.screen.activity.CompressVidActivity;
import com.elnodor.one.screen.activity.FilterActivity;
import com.elnodor.one.screen.activity.InvertedActivity;
import com.elnodor.one.screen.base.BaseVideoActivity;
import com.elnodor.one.screen.entity.MediaModel;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    private App app;
    private File source;

    @Before
    public void setUp() throws Exception {
        app = App.getContext();
        // Sets up shared storage and grants all-files access before any screen checks for it.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The space checks that paths with spaces reach the tools intact.
        source = TestSupport.video(new File(app.getCacheDir(), "in clip.mp4"), 3); // a space in the path
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void reverseNeedsABoxThenWritesEachKind() throws Exception {
        ActivityController<InvertedActivity> none = open(InvertedActivity.class);
        // With neither box ticked, the save is refused with a toast and writes nothing.
        check(none.get(), false, false);
        save(none.get());
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("至少有一个视频或音频倒放！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, videoFiles().size());
        none.pause().stop().destroy();

        // Each row is video then audio: first only the video is reversed, then only the audio.
        boolean[][] kinds = {{true, false}, {false, true}};
        for (boolean[] kind : kinds) {
            List<File> before = videoFiles();
            ActivityController<InvertedActivity> c = open(InvertedActivity.class);
            check(c.get(), kind[0], kind[1]);
            save(c.get());
            TestSupport.idleUntil(() -> c.get().isFinishing());
            File out = newFile(before);
            // Either choice keeps both streams, video listed first, with the 3 s length kept
            // within 0.2 s.
            assertEquals("video\naudio", probe("-show_entries", "stream=codec_type", out.getPath()));
            assertEquals(3.0, Double.parseDouble(probe("-show_entries", "format=duration", out.getPath())), 0.2);
            // the first frame is the source's last one only when the video is reversed
            double shift = Double.parseDouble(firstFrame(out, "YAVG")) - Double.parseDouble(firstFrame(source, "YAVG"));
            assertEquals(kind[0], Math.abs(shift) > 0.4);
            c.pause().stop().destroy();
        }
    }

    @Test
    public void trimNeedsAChangeThenWritesTheRange() throws Exception {
        ActivityController<ClippingTimeActivity> c = open(ClippingTimeActivity.class);
        save(c.get());
        // Saving before the player is prepared shows an error dialog.
        assertTrue(dialogText().contains("裁剪错误！")); // not prepared yet
        VideoView view = c.get().findViewById(R.id.video_view);
        shadowOf(view).setDuration(3000);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(source.getAbsolutePath());
        player.prepare();
        // Hands a player prepared on the source to the VideoView's listener, since the shadowed
        // view loads nothing itself.
        shadowOf(view).getOnPreparedListener().onPrepared(player);

        save(c.get());
        // The full range is still selected, so the save is refused.
        assertTrue(dialogText().contains("没有裁剪，无需保存！"));

        ((RangeSeekBar) c.get().findViewById(R.id.sb_range_time)).setProgress(1000f, 3000f);
        // With the range set to 1000–3000 ms, the save writes a 2 s file within 0.2 s.
        save(c.get());
        TestSupport.idleUntil(() -> c.get().isFinishing());
        // An empty before-list works because this test has made no earlier outputs.
        File out = newFile(new ArrayList<>());
        assertEquals(2.0, Double.parseDouble(probe("-show_entries", "format=duration", out.getPath())), 0.2);
        c.pause().stop().destroy();
    }

    @Test
    public void filterNeedsAChoiceThenWritesAFilteredVideo() throws Exception {
        ActivityController<FilterActivity> c = open(FilterActivity.class);
        save(c.get());
        assertTrue(dialogText().contains("未选择滤镜，无需保存"));

        RecyclerView filters = c.get().findViewById(R.id.recycler_filter);
        // Picks the black-and-white filter, so the output's first frame has zero saturation while
        // the source's is above 20.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick(); // 黑白
        save(c.get());
        TestSupport.idleUntil(() -> c.get().isFinishing());
        File out = newFile(new ArrayList<>());
        assertEquals("0", firstFrame(out, "SATMAX"));
        assertTrue(Double.parseDouble(firstFrame(source, "SATMAX")) > 20);
        c.pause().stop().destroy();
    }

    @Test
    public void compressesTwoVideosAtHalfSizeThenAgainAtLowerQuality() throws Exception {
        File second = TestSupport.video(new File(app.getCacheDir(), "in2.mp4"), 2);
        // Queues two clips, of 3 s and 2 s, through the screen's show helper.
        ActivityController<CompressVidActivity> c = compress(source, second);
        TextView pixel = c.get().findViewById(R.id.tv_pixel);
        // The default scale is 50%, so the 160x120 sources come out at 80x60.
        assertEquals("50%", pixel.getText().toString());
        c.get().findViewById(R.id.qib_save).performClick();
        TestSupport.idleUntil(() -> dialogText().contains("压缩结束"));

        assertTrue(dialogText().contains("压缩结束，2个压缩成功，0压缩失败!"));
        assertEquals("压缩完成~", rowText(c.get(), 0));
        assertEquals("压缩完成~", rowText(c.get(), 1));
        List<File> outs = videoFiles();
        assertEquals(2, outs.size());
        for (File out : outs) {
            assertEquals("80\n60", probe("-select_streams", "v", "-show_entries", "stream=width,height",
                    out.getPath()));
        }

        // a second save, at 10% quality: the counts start again and the video is coded at a lower rate
        TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ((SeekBar) c.get().findViewById(R.id.sb_quality)).setProgress(0);
        // Progress 0 is the lowest quality. The counts must start again rather than add up, and
        // each new file's video bit rate must be below both earlier files'.
        c.get().findViewById(R.id.qib_save).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText().contains("压缩结束"));
        assertTrue(dialogText().contains("压缩结束，2个压缩成功，0压缩失败!"));
        // Comparing against the first outputs leaves only this run's two files.
        List<File> lower = newFiles(outs);
        assertEquals(2, lower.size());
        for (File out : lower) assertTrue(videoBitRate(out) < Math.min(videoBitRate(outs.get(0)), videoBitRate(outs.get(1))));
        c.pause().stop().destroy();
    }

    @Test
    public void aBrokenVideoCountsAsAFailureAndTheNextStillRuns() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.mp4");
        try (FileWriter w = new FileWriter(broken)) {
            w.write("not a video");
        }
        // The broken file comes first, so the test shows that one failure does not stop the queue.
        ActivityController<CompressVidActivity> c = compress(broken, source);
        c.get().findViewById(R.id.qib_save).performClick();
        TestSupport.idleUntil(() -> dialogText().contains("压缩结束"));

        assertTrue(dialogText().contains("压缩结束，1个压缩成功，1压缩失败!"));
        assertEquals("压缩失败！", rowText(c.get(), 0));
        assertEquals("压缩完成~", rowText(c.get(), 1));
        // Only the good clip produced a file.
        assertEquals(1, videoFiles().size());
        c.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Every tool reads its input path from the same extra key.
        Intent intent = new Intent(app, type).putExtra(BaseVideoActivity.paramsPath1, source.getAbsolutePath());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Runs posted startup work before the test touches any views.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private ActivityController<CompressVidActivity> compress(File... files) {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (File f : files) {
            MediaModel m = new MediaModel();
            m.setPath(f.getAbsolutePath());
            m.setName(f.getName());
            m.setDuration("00:03");
            m.setDurationV(3000);
            list.add(m);
        }
        // show starts the screen from the app context. The recorded intent is then replayed into a
        // controller.
        CompressVidActivity.Companion.show(app, list);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<CompressVidActivity> c =
                Robolectric.buildActivity(CompressVidActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static void check(Activity a, boolean video, boolean audio) {
        ((CheckBox) a.findViewById(R.id.cb_inverted_video)).setChecked(video);
        ((CheckBox) a.findViewById(R.id.cb_inverted_audio)).setChecked(audio);
    }

    /** The top bar's tick: asks for the ad, whose close runs the save. */
    private static void save(Activity a) {
        a.findViewById(R.id.top_bar_right_image).performClick();
        // 200 ms of looper time lets the ad step close and the save begin. Waiting for the result
        // is left to the callers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String rowText(Activity a, int row) {
        RecyclerView list = a.findViewById(R.id.recycler_compress_vid);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_item2))
                .getText().toString();
    }

    private static String dialogText() {
        // Returns an empty string when no dialog exists, so callers' contains checks simply fail.
        return ShadowDialog.getLatestDialog() == null ? ""
                : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String texts(View v) {
        // Each TextView's text is followed by a newline, and child views are appended after it in
        // order, depth first.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private List<File> videoFiles() {
        File[] files = new File(app.getVideoPath()).listFiles();
        // listFiles gives null when the folder does not exist yet, which is treated as empty.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    private File newFile(List<File> before) {
        List<File> now = newFiles(before);
        assertEquals(1, now.size());
        return now.get(0);
    }

    private List<File> newFiles(List<File> before) {
        List<File> now = videoFiles();
        // The removal relies on File equality by path.
        now.removeAll(before);
        return now;
    }

    private static String firstFrame(File f, String stat) throws Exception {
        // Reads signalstats for one frame through the lavfi movie source. "-read_intervals %+#1"
        // stops after the first frame.
        return probe("-f", "lavfi", "-i", "movie=" + f.getPath() + ",signalstats", "-read_intervals", "%+#1",
                "-show_entries", "frame_tags=lavfi.signalstats." + stat);
    }

    private static int videoBitRate(File f) throws Exception {
        // The video stream's bit rate, in bits per second.
        return Integer.parseInt(probe("-select_streams", "v", "-show_entries", "stream=bit_rate", f.getPath()));
    }

    private static String probe(String... args) throws Exception {
        // The "default=nw=1:nk=1" format prints bare values one per line, so a query for several
        // values comes back joined by newlines, as in "video\naudio".
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-of", "default=nw=1:nk=1"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) out.append(line).append('\n');
        }
        // All output is read before waiting, so the process cannot stall on a full pipe.
        p.waitFor();
        return out.toString().trim();
    }
}
