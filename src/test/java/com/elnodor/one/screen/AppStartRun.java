/*
 * Starts from the app's launcher intent and builds each activity from the intent the previous one
 * started, recording the simple class names it reaches. Each screen is saved as a PNG, together
 * with any dialog that is showing. The loop clicks that dialog's positive button, then waits for
 * the next start. When MainActivity appears, the loop opens the TV list and stops. The test
 * asserts the order StartActivity, LauncherActivity, MainActivity. shot and draw measure, lay out
 * and draw the decor views onto a bitmap sized from the qualifiers' display.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.toupin.tv.StandInTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (mvn -B test -Dtest=AppStartRun): runs the app from its launcher entry with a stand-in TV,
 * agrees to the privacy dialog, follows the app to MainActivity and opens its TV list, printing each screen
 * and drawing it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun {

    @Test
    @SuppressWarnings("unchecked")
    public void runsTheAppFromItsStart() throws Exception {
        // The finally block stops the TVs even when a wait or assertion fails.
        StandInTv[] tvs = TestSupport.startTvs("Living room TV");
        try {
            App app = App.getContext(); // made from the manifest, as on a phone
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            List<String> reached = new ArrayList<>();
            while (true) {
                // The next class is read from the intent's component, so each intent must name its
                // component explicitly.
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                TestSupport.idleUntil(() -> true);
                reached.add(type.getSimpleName());
                // getLatestDialog can return a dialog that has already been dismissed, hence the
                // isShowing check before drawing or clicking it.
                Dialog dialog = ShadowDialog.getLatestDialog();
                shot(type.getSimpleName(), activity, dialog != null && dialog.isShowing() ? dialog : null);
                if (activity instanceof MainActivity) {
                    showTvList((MainActivity) activity);
                    break;
                }
                // A screen with no showing dialog must start its successor by itself, or the wait
                // below never ends.
                if (dialog != null && dialog.isShowing()) dialog.findViewById(R.id.positive).performClick();
                TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(Arrays.asList("StartActivity", "LauncherActivity", "MainActivity"), reached);
        } finally {
            TestSupport.stop(tvs);
        }
    }

    /** Home's connect button, with the permissions allowed, after the ad: the list of TVs found. */
    private static void showTvList(MainActivity main) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.iv_connect).performClick();
        // The click creates deviceListDialog, and its row 0 exists only once a TV has been found
        // and bound, so this wait proves that discovery reached the list.
        TestSupport.idleUntil(() -> main.deviceListDialog != null
                && ((RecyclerView) main.deviceListDialog.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0) != null);
        shot("MainActivity-devices", main, null);
    }

    /** Prints the screen and draws it (with its dialog, dimmed behind, if one shows) to target/screens/NAME.png. */
    private static void shot(String name, Activity activity, Dialog dialog) throws Exception {
        System.out.println("screen: " + name + (dialog != null ? " (privacy dialog)" : ""));
        DisplayMetrics size = activity.getResources().getDisplayMetrics();
        // With w360dp-h640dp at xhdpi (density 2), the bitmap is 720 by 1280 pixels.
        int w = size.widthPixels, h = size.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, w, h, View.MeasureSpec.EXACTLY);
        if (dialog != null) {
            // Alpha 0x99 (153 of 255, 60 percent) black dims the activity behind the dialog.
            canvas.drawColor(0x99000000);
            // AT_MOST lets the dialog keep its wrap-content size, which draw then centres, while
            // EXACTLY makes the activity fill the frame.
            draw(dialog.getWindow().getDecorView(), canvas, w, h, View.MeasureSpec.AT_MOST);
        }
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void draw(View view, Canvas canvas, int w, int h, int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        // Centres the view: a 600×400 dialog on a 720×1280 frame is drawn at (60, 440), and a
        // decor view measured with EXACTLY gets an offset of 0.
        canvas.translate((w - view.getMeasuredWidth()) / 2f, (h - view.getMeasuredHeight()) / 2f);
        view.draw(canvas);
        canvas.restore();
    }
}
