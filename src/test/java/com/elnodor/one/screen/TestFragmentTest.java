/*
 * Checks TestFragment's four picker buttons inside a bare AppCompatActivity. Each click must start
 * PickerMediaActivity for a result with its own type, max and request code, and each faked result
 * must make the fragment show a dialog with a matching tip. launch clicks a button and captures
 * the started intent, while picked builds a result holding the given number of MediaModel paths
 * under the same extra name the request uses. All cases run in order on one host, so every tip
 * check reads the latest dialog, and the last check proves that a cancel or an empty result adds
 * none.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.elnodor.one.screen.activity.PickerMediaActivity;
import com.elnodor.one.screen.entity.MediaModel;
import com.elnodor.one.screen.entity.PickerMediaParameter;
import com.elnodor.one.screen.fragment.TestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

    private static Intent launch(AppCompatActivity host, TestFragment fragment, int button) {
        fragment.requireView().findViewById(button).performClick();
        // Taken from Robolectric's record of activities started for a result, so the button must
        // use a for-result start.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PickerMediaActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Intent picked(int count) {
        ArrayList<MediaModel> models = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MediaModel model = new MediaModel();
            model.setPath("/sdcard/DCIM/m" + i + ".jpg");
            models.add(model);
        }
        // Same extra name as the request's parameter, holding a list of models rather than a
        // PickerMediaParameter.
        return new Intent().putParcelableArrayListExtra("PickerMediaOptions", models);
    }

    @Test
    public void eachButtonLaunchesThePickerAndEachResultShowsItsTip() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so that AppCompat views can inflate when the activity is
        // created.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        TestFragment fragment = new TestFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Each row holds the button, then the expected type, max and request code. For example,
        // the first row expects type 1, max 1 and code 1.
        int[][] cases = {{R.id.btn_picker1, 1, 1, 1}, {R.id.btn_picker2, 1, 9, 2},
                {R.id.btn_picker3, 2, 9, 3}, {R.id.btn_picker4, 3, 9, 4}};
        String[] tips = {"/sdcard/DCIM/m0.jpg", "选择了2张图片", "选择了2个视频", "选择了2个音频"};
        for (int i = 0; i < cases.length; i++) {
            Intent started = launch(host, fragment, cases[i][0]);
            PickerMediaParameter parameter = started.getParcelableExtra("PickerMediaOptions");
            assertEquals(cases[i][1], parameter.getType());
            assertEquals(cases[i][2], parameter.getMax());
            assertEquals(cases[i][3], parameter.getRequestCode());
            // 1000 is passed as the result code for a pick. The single-pick case gets one file,
            // whose path becomes its tip, and the other cases get two files and show a count.
            shadowOf(host).receiveResult(started, 1000, picked(i == 0 ? 1 : 2));
            // Runs posted work so the dialog exists before its text is searched.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(tips[i], TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tips[i]));
        }

        // Leaving the picker without a choice shows nothing.
        Dialog last = ShadowDialog.getLatestDialog();
        // A cancelled result and a result with no list must both leave the latest dialog
        // unchanged.
        shadowOf(host).receiveResult(launch(host, fragment, R.id.btn_picker2), Activity.RESULT_CANCELED, null);
        shadowOf(host).receiveResult(launch(host, fragment, R.id.btn_picker3), 1000, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
