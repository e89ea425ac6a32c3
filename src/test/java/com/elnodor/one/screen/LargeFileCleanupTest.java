/*
 * Creates sparse files on external storage and runs the large-file cleanup screen against them.
 * The first test checks which files are listed, the size label and the details dialog. The second
 * checks that the select-all toggle stays in step with the row checks, and that confirming deletes
 * only the chosen file, both on disk and in the list. Each test grants storage access and picks
 * the storage root before it starts, and the controller is destroyed afterwards.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodor.one.screen.activity.LargeFileCleanupActivity;
import com.elnodor.one.screen.entity.LargeFileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LargeFileCleanupTest {

    /**
     * 20 MiB is 20,971,520 bytes, and the tests place files exactly at it and one byte either side
     * of it.
     */
    private static final long MB20 = 20L * 1024 * 1024;
    private File root;
    // Destroyed after each test so that it no longer takes the ad-closed event.
    private ActivityController<LargeFileCleanupActivity> controller;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        root = Environment.getExternalStorageDirectory();
    }

    @After
    public void destroy() {
        // Every test must call start(), because controller is set only there.
        controller.pause().stop().destroy();
    }

    /** A sparse file of the given length. */
    private static File sparse(File dir, String name, long length) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength extends the file without writing data, so large files cost little disk on
            // filesystems that support sparse files.
            raf.setLength(length);
        }
        return file;
    }

    private LargeFileCleanupActivity start() {
        controller = Robolectric.buildActivity(LargeFileCleanupActivity.class).setup();
        LargeFileCleanupActivity activity = controller.get();
        // Waits until the adapter holds at least one file, so each test needs at least one
        // qualifying file.
        TestSupport.idleUntil(() -> activity.adapter.getItemCount() > 0);
        return activity;
    }

    private static View row(LargeFileCleanupActivity activity, String name) {
        // Idles first so pending updates bind the rows, then matches the name against the adapter
        // data and returns the view holder at that position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_large_file);
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            if (activity.adapter.getItem(i).getName().equals(name)) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static View decor() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void listsVisibleFilesOf20MbAndMoreAndShowsDetails() throws Exception {
        // movie.mkv at exactly MB20 shows the limit is inclusive, and small.bin one byte under it
        // is left out.
        File movie = sparse(root, "movie.mkv", MB20);
        sparse(new File(root, "Download/old"), "backup.zip", MB20 + 1);
        sparse(root, "small.bin", MB20 - 1);
        // A dot-named file and a file inside a dot-named folder are both excluded, even though
        // each is large enough.
        sparse(root, ".cache.bin", MB20);
        sparse(new File(root, ".thumbs"), "thumb.bin", MB20);

        LargeFileCleanupActivity activity = start();
        Set<String> names = new HashSet<>();
        for (LargeFileModel model : activity.adapter.getData()) names.add(model.getName());
        assertEquals(new HashSet<>(Arrays.asList("movie.mkv", "backup.zip")), names);
        // 20,971,520 bytes is 20 × 1024 × 1024, so the label shows megabytes with one decimal
        // place.
        assertEquals("20.0 MB", ((TextView) row(activity, "movie.mkv").findViewById(R.id.tv_item2)).getText().toString());

        row(activity, "movie.mkv").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details dialog shows the absolute path after a label and a newline.
        assertNotNull(TestSupport.findText(decor(), "路径：\n" + movie.getAbsolutePath()));
    }

    @Test
    public void selectsAndDeletesChosenFilesAfterConfirm() throws Exception {
        File movie = sparse(root, "movie.mkv", MB20);
        File iso = sparse(root, "disk.iso", MB20 * 2);
        LargeFileCleanupActivity activity = start();
        View allCheck = activity.findViewById(R.id.qtv_all_check);
        View delete = activity.findViewById(R.id.qib_delete);

        // Pressing delete with nothing selected shows a dialog instead of deleting anything.
        delete.performClick();
        assertNotNull(TestSupport.findText(decor(), "未选择文件！"));

        allCheck.performClick();
        assertEquals(2, activity.adapter.getCheckModels().size());
        allCheck.performClick();
        assertEquals(0, activity.adapter.getCheckModels().size());
        // Select-all turns on only when every row is checked one by one, and unchecking a single
        // row turns it off again.
        row(activity, "movie.mkv").findViewById(R.id.qib_item).performClick();
        assertFalse(allCheck.isSelected());
        row(activity, "disk.iso").findViewById(R.id.qib_item).performClick();
        assertTrue(allCheck.isSelected());
        row(activity, "disk.iso").findViewById(R.id.qib_item).performClick();
        assertFalse(allCheck.isSelected());
        assertEquals(1, activity.adapter.getCheckModels().size());

        delete.performClick();
        // The confirmation text includes the number of checked files, here 1.
        TestSupport.idleUntil(() -> TestSupport.findText(decor(), "确定删除这1个文件吗？") != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        TestSupport.findText(confirm.getWindow().getDecorView(), "确定").performClick();
        // Waits for both the shorter list and an empty check set, so no selection still refers to
        // the deleted file.
        TestSupport.idleUntil(() -> activity.adapter.getItemCount() == 1 && activity.adapter.getCheckModels().isEmpty());
        assertFalse(movie.exists());
        assertTrue(iso.exists());
        assertEquals("disk.iso", activity.adapter.getItem(0).getName());
    }
}
