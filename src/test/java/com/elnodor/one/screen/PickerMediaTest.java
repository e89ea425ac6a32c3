/*
 * Tests the media picker screen against Robolectric's fake MediaStore provider. addMedia inserts
 * rows and returns the file path the provider assigned; each test writes those files. It then
 * opens the picker through PickerMediaContract and reads the choice back through the same
 * contract. open must run before pick, confirm and path, because those use the activity and list
 * that open stores in fields. One test checks the min and max rules for pictures; the other checks
 * single-choice replacement for videos and the duration text.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodor.one.screen.activity.PickerMediaActivity;
import com.elnodor.one.screen.adapter.PickerMediaAdapter;
import com.elnodor.one.screen.entity.PickerMediaParameter;
import com.elnodor.one.screen.entity.PickerMediaResult;
import com.elnodor.one.screen.view.PickerMediaContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickerMediaTest {

    private final PickerMediaContract contract = new PickerMediaContract();
    private PickerMediaActivity activity;
    private RecyclerView list;

    @Before
    public void storage() {
        // Registering the fake provider under the MediaStore authority is what makes insert and
        // query on the media tables work here.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Adds a MediaStore row; returns the file it names, to be written by the caller. */
    static File addMedia(Uri table, String name, long durationMs) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        // The new row's DATA column holds the path the provider gave the file; try-with-resources
        // closes the cursor even if reading fails.
        try (Cursor c = resolver.query(resolver.insert(table, values), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            // Parent directories are made here so the caller can write the file straight away.
            file.getParentFile().mkdirs();
            return file;
        }
    }

    private void open(PickerMediaParameter parameter, int rows) {
        activity = Robolectric.buildActivity(PickerMediaActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), parameter)).setup().get();
        list = activity.findViewById(R.id.recycler_picker_media);
        // The wait needs both the expected row count and the last row bound, so rows must be at
        // least 1.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
    }

    private void pick(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // An always-true condition only lets the waiting helper make one pass after the click.
        TestSupport.idleUntil(() -> true);
    }

    private PickerMediaResult confirm() {
        activity.findViewById(R.id.top_bar_right_text).performClick();
        // The result is read back through the same contract that built the launch intent, as a
        // caller of the picker would.
        return contract.parseResult(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    private String path(int position) {
        return ((PickerMediaAdapter) list.getAdapter()).getItem(position).getPath();
    }

    private static void assertTip(String text) {
        // The expected text doubles as the failure message when the latest dialog does not show
        // it.
        assertNotNull(text, TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    @Test
    public void picturesFollowMinAndMaxAndComeBackThroughTheContract() throws Exception {
        // Three 32x32 pictures give exactly three rows, matching the count open waits for.
        for (int i = 0; i < 3; i++) TestSupport.png(addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p" + i + ".png", 0), 32, 32);
        open(new PickerMediaParameter().picture().max(2).min(2).requestCode(7), 3);
        // Confirming with nothing chosen must show the tip asking for a picture.
        confirm();
        assertTip("请选择图片");
        pick(0);
        confirm();
        // One picture against a minimum of 2 gives the minimum tip.
        assertTip("最少2张图片");
        pick(1);
        pick(2);
        // A third pick at the maximum of 2 gives the maximum tip and is not added, as the result
        // size of 2 shows.
        assertTip("最多2张图片");
        PickerMediaResult result = confirm();
        assertEquals(7, result.getRequestCode());
        assertEquals(2, result.getResultData().size());
        // The results keep the order of selection, rows 0 then 1, and carry request code 7 back.
        assertEquals(path(0), result.getResultData().get(0).getPath());
        assertEquals(path(1), result.getResultData().get(1).getPath());
    }

    @Test
    public void videosAndAudiosAreListedAndMaxOneReplacesTheChoice() throws Exception {
        // A duration of 2000 ms is expected to be shown as "00:02", minutes and seconds.
        File a = TestSupport.video(addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "a.mp4", 2000), 2);
        File b = TestSupport.video(addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "b.mp4", 2000), 2);
        open(new PickerMediaParameter().video().max(1).requestCode(2), 2);
        pick(0);
        // With max 1, picking row 1 replaces row 0 instead of raising a tip.
        pick(1);
        PickerMediaResult result = confirm();
        assertEquals(1, result.getResultData().size());
        assertEquals(path(1), result.getResultData().get(0).getPath());
        assertEquals("00:02", result.getResultData().get(0).getDuration());

        // Robolectric's FakeMediaProvider answers every media type from one table; rows whose file is gone are skipped
        a.delete();
        b.delete();
        // The audio row lasts 61000 ms, 61 seconds, so its label reads "01:01"; 64 zero bytes are
        // enough for the file to exist.
        Files.write(addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", 61000).toPath(), new byte[64]);
        // Only one row is expected, because the two video rows now point at deleted files.
        open(new PickerMediaParameter().audio(), 1);
        assertEquals("01:01", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item)).getText());
    }
}
