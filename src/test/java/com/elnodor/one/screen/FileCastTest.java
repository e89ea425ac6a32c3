/*
 * Creates files on external storage, some with document extensions and some without, then checks
 * the full list, each of the five type tabs, deleting the first row, and the toast shown when a
 * row is clicked. Lists are compared as sets of names taken from the adapter's data, so row order
 * does not matter.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnodor.one.screen.activity.FileTPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h800dp")
public class FileCastTest {

    private static Set<String> names(RecyclerView list) {
        Set<String> names = new HashSet<>();
        // Reads the adapter's data rather than the views, so rows that are not laid out still
        // count.
        for (Object file : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) names.add(((File) file).getName());
        return names;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void findsDocumentsFiltersByTabDeletesAndCannotCast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        File root = Environment.getExternalStorageDirectory();
        // movie.mp4 and README have no document extension, while .hidden.pdf and .cache/x.pdf lie
        // under dot-names, so these four must stay out of the list.
        for (String path : new String[]{"a.doc", "b.docx", "c.pdf", "Docs/d.PDF", "e.ppt", "f.pptx", "g.txt",
                "h.xls", "Docs/i.xlsx", "movie.mp4", "README", ".hidden.pdf", ".cache/x.pdf"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileTPActivity.class);
        FileTPActivity activity = Robolectric.buildActivity(FileTPActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView tabs = activity.findViewById(R.id.recycler_view_title);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // d.PDF shows that extensions match regardless of case, and d.PDF and i.xlsx show that
        // subfolders such as Docs are searched.
        Set<String> all = set("a.doc", "b.docx", "c.pdf", "d.PDF", "e.ppt", "f.pptx", "g.txt", "h.xls", "i.xlsx");
        assertEquals(all, names(list));

        String[][] byTab = {{"a.doc", "b.docx"}, {"c.pdf", "d.PDF"}, {"e.ppt", "f.pptx"}, {"g.txt"}, {"h.xls", "i.xlsx"}};
        // Tab 0 is the tab showing every type, so tabs 1 to 5 map to byTab entries 0 to 4.
        for (int tab = 1; tab <= 5; tab++) {
            tabs.findViewHolderForAdapterPosition(tab).itemView.performClick();
            // Runs the work the click queued on the main looper before the data is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(set(byTab[tab - 1]), names(list));
        }
        tabs.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all, names(list));

        File first = (File) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name is read before the delete, because position 0 then holds a different file.
        all.remove(first.getName());
        assertEquals(all, names(list));

        File shown = (File) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking a document gives a toast whose text ends with that file's absolute path, and
        // the test searches for it inside the toast's view.
        String tip = "文件暂时无法投屏" + shown.getAbsolutePath();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null
                && TestSupport.findText(ShadowToast.getLatestToast().getView(), tip) != null);
    }
}
