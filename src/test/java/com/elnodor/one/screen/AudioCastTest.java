/*
 * Registers two audio files in the media provider and writes real tones into them with ffmpeg,
 * then checks the list's duration label. It records a clip, renames two rows and deletes one.
 * Finally it casts the last row until the connected TV plays and has fetched the whole file. The
 * row helpers wait for a view holder to be bound before touching it, because the list can be
 * updated while the test waits.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodor.one.screen.activity.AudioTPActivity;
import com.elnodor.one.screen.activity.TPActivity;
import com.toupin.tv.StandInTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioCastTest {

    private static File audio(File file, int seconds) throws Exception {
        // Needs an ffmpeg binary on the PATH. The lavfi sine source writes a tone of the given
        // length, and ffmpeg picks the format from the file extension.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=" + seconds,
                file.getAbsolutePath()).inheritIO().start();
        // A non-zero exit fails the test at once, rather than letting the app read a file that was
        // never written.
        if (p.waitFor() != 0) fail("ffmpeg could not make " + file);
        return file;
    }

    private static View row(RecyclerView list, int position) {
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_name)).getText().toString();
    }

    private static void rename(RecyclerView list, int position, String name) {
        row(list, position).findViewById(R.id.iv_rename).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.tv_sure).performClick();
        // The row shows the name with its extension, so the rename has taken effect once the text
        // starts with the new name plus a dot, as in Meeting.m4a.
        TestSupport.idleUntil(() -> name(list, position).startsWith(name + "."));
    }

    @Test
    public void listsRecordsRenamesDeletesAndCastsAudios() throws Exception {
        StandInTv tv = TestSupport.connect(TestSupport.startTvs("Kitchen")[0]);
        App app = App.getContext();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        audio(PickerMediaTest.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.m4a", 2000), 2);
        File live = audio(PickerMediaTest.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "live.at.home.m4a", 3000), 3);

        AudioTPActivity activity = Robolectric.buildActivity(AudioTPActivity.class, new Intent(app, AudioTPActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // The two files may be listed in either order, so songRow is 0 or 1 and later positions
        // are derived from it.
        int songRow = name(list, 0).startsWith("song") ? 0 : 1;
        assertEquals("00:02", ((TextView) row(list, songRow).findViewById(R.id.tv_duration)).getText().toString());

        // MediaRecorder is shadowed by Robolectric: the dialog runs its whole flow but no sound file is written
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.iv_add).performClick();
        TestSupport.idleUntil(() -> TestSupport.findText(activity.getWindow().getDecorView(), "开始录音") != null);
        TestSupport.findText(activity.getWindow().getDecorView(), "开始录音").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.findText(activity.getWindow().getDecorView(), "停止录音").performClick();
        // The recording appears at the top, which pushes the two files down to rows 1 and 2.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3 && name(list, 0).startsWith("录音"));
        assertEquals("00:02", ((TextView) row(list, 0).findViewById(R.id.tv_duration)).getText().toString());

        rename(list, 0, "Meeting");
        assertEquals("Meeting.m4a", name(list, 0));
        // With the recording at row 0, live sits at 1 + (1 - songRow) = 2 - songRow: row 2 when
        // song came first, row 1 otherwise.
        rename(list, 2 - songRow, "Encore");
        assertEquals("Encore.m4a", name(list, 2 - songRow));

        // songRow + 1 is song's row now that the recording sits above it. Deleting it leaves
        // Meeting, then Encore.
        row(list, songRow + 1).findViewById(R.id.iv_delete).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Meeting.m4a", name(list, 0));
        assertEquals("Encore.m4a", name(list, 1));

        row(list, 1).findViewById(R.id.iv_tp).performClick();
        // The cast intent is read from the started activities and built by hand, because
        // Robolectric does not launch activities itself.
        Intent cast = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(TPActivity.class, cast).setup();
        TestSupport.idleUntil(() -> "PLAYING".equals(tv.getState()));
        // The fetched byte count equals the file's length, showing the whole file was served.
        assertEquals(live.length(), tv.getFetchedBytes());
        TestSupport.stop(tv);
    }
}
