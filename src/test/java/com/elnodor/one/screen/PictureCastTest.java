package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodor.one.screen.activity.DrawActivity;
import com.elnodor.one.screen.activity.SplicingActivity;
import com.elnodor.one.screen.activity.TPActivity;
import com.elnodor.one.screen.activity.WebInputActivity;
import com.elnodor.one.screen.activity.WebScreenshotActivity;
import com.elnodor.one.screen.base.BaseActivity;
import com.elnodor.one.screen.entity.MediaModel;
import com.toupin.tv.StandInTv;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureCastTest {

    private StandInTv tv;

    @Before
    public void grant() {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopTv() {
        // tv stays null if a test fails before starting one, hence the check.
        if (tv != null) tv.stop();
    }

    @Test
    public void splicesThreePicturesWithFrameAndCutThenCasts() throws Exception {
        // Started without MODEL_LIST, the splicing screen must toast and finish at once.
        SplicingActivity none = Robolectric.buildActivity(SplicingActivity.class).setup().get();
        TestSupport.idleUntil(() -> "请选择图片".equals(toast()));
        assertTrue(none.isFinishing());

        tv = TestSupport.startTvs("Living room")[0];
        ArrayList<MediaModel> list = new ArrayList<>();
        // Three pictures 100 px high with different widths, so each one scales by its own factor.
        int[] widths = {200, 100, 300};
        for (int i = 0; i < 3; i++) {
            MediaModel model = new MediaModel();
            model.setPath(TestSupport.png(new File(App.getContext().getCacheDir(), i + ".png"), widths[i], 100).getPath());
            list.add(model);
        }
        ActivityController<SplicingActivity> controller = Robolectric.buildActivity(SplicingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplicingActivity.class)
                        .putParcelableArrayListExtra("MODEL_LIST", list)).setup();
        // Recreating the activity checks that the chosen pictures survive a configuration change.
        controller.recreate(); // e.g. rotated
        SplicingActivity activity = controller.get();
        View vertical = activity.getVerticalFragment().requireView();
        View horizontal = activity.getHorizontalFragment().requireView();
        LinearLayout vJoin = vertical.findViewById(R.id.ll_splicing);
        LinearLayout hJoin = horizontal.findViewById(R.id.ll_splicing);
        TestSupport.idleUntil(() -> vJoin.getChildCount() == 3 && hJoin.getChildCount() == 3);
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        int third = activity.getResources().getDisplayMetrics().heightPixels / 3;
        for (int i = 0; i < 3; i++) {
            assertEquals(half, bitmap(vJoin, i).getWidth());
            // In the vertical join each picture fills half the screen width and keeps its aspect
            // ratio; for the 200-wide picture the height is half * 100 / 200, half of half, within
            // 1 px.
            assertEquals(half * 100 / widths[i], bitmap(vJoin, i).getHeight(), 1);
            // In the horizontal join each picture takes a third of the screen height.
            assertEquals(third, bitmap(hJoin, i).getHeight(), 1);
        }

        // vertical: 5 dp frame in the third colour, then the left cut handle moved in by a quarter
        frame(vertical, R.id.rb_frame2, 2);
        assertEquals(5, vJoin.getPaddingLeft());
        assertEquals(Color.parseColor("#44D7B6"), ((ColorDrawable) vJoin.getBackground()).getColor());
        // Moving the left handle in by a quarter of half must leave each picture three quarters of
        // half wide, within 2 px; the frame padding is still expected after the cut.
        cut(vertical, R.id.iv_frame_cut_left, half / 4f, 0);
        assertEquals(5, vJoin.getPaddingTop());
        for (int i = 0; i < 3; i++) assertEquals(half * 3 / 4, bitmap(vJoin, i).getWidth(), 2);

        // horizontal: 10 dp black frame, bottom cut handle moved up by a quarter
        activity.findViewById(R.id.tv_horizontal).performClick();
        frame(horizontal, R.id.rb_frame3, 1);
        cut(horizontal, R.id.iv_frame_cut_bottom, 0, -third / 4f);
        assertEquals(10, hJoin.getPaddingBottom());
        for (int i = 0; i < 3; i++) assertEquals(third * 3 / 4, bitmap(hJoin, i).getHeight(), 2);

        // The cast image must match the horizontal join's size, which shows that the joined view
        // itself is what gets cast.
        Bitmap cast = BitmapFactory.decodeFile(castWithoutTv(activity).getPath());
        assertEquals(hJoin.getWidth(), cast.getWidth());
        assertEquals(hJoin.getHeight(), cast.getHeight());
        // Pixel (3, 3) lies in the frame, so its red plus green must be near 0; the centre lies
        // inside the pictures and must be strongly red.
        assertEquals(0, Color.red(cast.getPixel(3, 3)) + Color.green(cast.getPixel(3, 3)), 30);
        assertEquals(255, Color.red(cast.getPixel(cast.getWidth() / 2, cast.getHeight() / 2)), 30);
    }

    @Test
    @Config(shadows = PageWebView.class)
    public void webAddressHelpersAndPageScreenshotCast() throws Exception {
        tv = TestSupport.startTvs("Living room")[0];
        WebInputActivity input = Robolectric.buildActivity(WebInputActivity.class).setup().get();
        EditText address = input.findViewById(R.id.et_web);
        input.findViewById(R.id.tv_web_start).performClick();
        // An empty address must only toast and start nothing.
        TestSupport.idleUntil(() -> "请输入网址".equals(toast()));
        assertNull(shadowOf(input).getNextStartedActivity());
        input.findViewById(R.id.ib_www).performClick();
        address.append("example");
        input.findViewById(R.id.ib_com).performClick();
        input.findViewById(R.id.ib_https).performClick();
        // The prefix and suffix buttons produce this address even though https was pressed last,
        // so that button puts its text at the start.
        assertEquals("https://www.example.com", address.getText().toString());

        MockWebServer server = new MockWebServer();
        // Port 0 binds any free port on the loopback address; two pages are queued, one for each
        // load.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        for (int i = 0; i < 2; i++) server.enqueue(new MockResponse().setBody("<p>page " + i + "</p>"));
        String first = "http://127.0.0.1:" + server.getPort() + "/first";
        String second = "http://127.0.0.1:" + server.getPort() + "/second";
        address.setText(first);
        input.findViewById(R.id.tv_web_start).performClick();
        WebScreenshotActivity shot = Robolectric.buildActivity(WebScreenshotActivity.class,
                shadowOf(input).getNextStartedActivity()).setup().get();
        WebView web = shot.findViewById(R.id.wv_web_screenshot);
        // The first load must have fetched /first from the mock server.
        assertEquals("/first", server.takeRequest().getPath());
        // The WebView's first child going GONE is the sign taken for a finished load.
        TestSupport.idleUntil(() -> web.getChildAt(0).getVisibility() == View.GONE);
        web.loadUrl(second);
        // With two pages in history, back must return to the first page and keep the screen open.
        shot.onBackPressed();
        assertEquals(first, web.getUrl());
        assertFalse(shot.isFinishing());

        Bitmap cast = BitmapFactory.decodeFile(castWithoutTv(shot).getPath());
        // The cast must be the WebView at its measured size, which is what the PageWebView capture
        // records.
        assertEquals(web.getMeasuredWidth(), cast.getWidth());
        assertEquals(web.getMeasuredHeight(), cast.getHeight());
        // With no history left, back closes the screen.
        shot.onBackPressed();
        assertTrue(shot.isFinishing());
        // Once the server is down, the next load fails, so the screen below never marks a page as
        // loaded.
        server.shutdown();

        // a page that has not loaded gives no picture to cast
        WebScreenshotActivity empty = Robolectric.buildActivity(WebScreenshotActivity.class,
                new Intent(input, WebScreenshotActivity.class).putExtra("url", second)).setup().get();
        empty.findViewById(R.id.top_bar_right_image).performClick();
        TestSupport.idleUntil(() -> "网页未加载完成，请稍后再试".equals(toast()));
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void drawnLineIsCast() throws Exception {
        tv = TestSupport.startTvs("Living room")[0];
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class).setup().get();
        View canvas = draw.findViewById(R.id.draw_view);
        TestSupport.idleUntil(() -> canvas.getWidth() > 0);
        // The drag draws a line from (20, 100) to (220, 100).
        drag(canvas, 20, 100, 200, 0);
        Bitmap cast = BitmapFactory.decodeFile(castWithoutTv(draw).getPath());
        assertEquals(canvas.getWidth(), cast.getWidth());
        assertEquals(canvas.getHeight(), cast.getHeight());
        // Pixel (120, 100) is on the line and must have almost no red, while (120, 130), 30 px
        // below, must be close to full red.
        assertEquals(0, Color.red(cast.getPixel(120, 100)), 40);
        assertEquals(255, Color.red(cast.getPixel(120, 130)), 15);

        // now connected: the cast button casts straight away
        ShadowToast.reset();
        draw.findViewById(R.id.top_bar_right_image).performClick();
        TestSupport.idleUntil(() -> shadowOf(draw).peekNextStartedActivity() != null);
        assertEquals(TPActivity.class.getName(), shadowOf(draw).getNextStartedActivity().getComponent().getClassName());
        assertNull(toast());
    }

    /** Robolectric's WebView neither fetches nor draws pages, gets no frame and capturePicture gives null:
     * this one fetches the page, keeps history and captures the view at its measured size (nothing while no
     * page has loaded). */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        @RealObject
        private WebView real;
        /**
         * loaded becomes true after the first successful fetch and stays true for this view.
         */
        private boolean loaded;

        @Implementation
        protected void loadUrl(String url) {
            // The whole body is read so the mock server records the request, and only a completed
            // read marks the page loaded.
            try (InputStream in = new URL(url).openStream()) {
                in.readAllBytes();
                loaded = true;
                // The URL is pushed to history before the load callbacks run, so back navigation
                // has an entry to return to.
                pushEntryToHistory(url);
                performSuccessfulPageLoadClientCallbacks();
            } catch (IOException e) {
                // not loaded (yet)
            }
            // super.loadUrl runs even when the fetch fails, so the base shadow still records the
            // URL.
            super.loadUrl(url);
        }

        @Implementation
        protected Picture capturePicture() {
            Picture picture = new Picture();
            // Drawing is skipped until a page has loaded, so the capture is an empty picture of
            // size 0.
            if (loaded) real.draw(picture.beginRecording(real.getMeasuredWidth(), real.getMeasuredHeight()));
            picture.endRecording();
            return picture;
        }
    }

    private static Bitmap bitmap(LinearLayout join, int i) {
        // Reads the bitmap behind child i of a join, which must be an ImageView holding a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) join.getChildAt(i)).getDrawable()).getBitmap();
    }

    /** Opens the frame panel, picks the frame width and a colour and closes it with the tick. */
    private static void frame(View page, int radio, int colour) {
        page.findViewById(R.id.ib_frame).performClick();
        page.findViewById(radio).performClick();
        RecyclerView colours = page.findViewById(R.id.recycler_frame_color);
        // The colour rows are bound after the panel opens, so the click waits until the chosen
        // position exists.
        TestSupport.idleUntil(() -> colours.findViewHolderForAdapterPosition(colour) != null);
        colours.findViewHolderForAdapterPosition(colour).itemView.performClick();
        page.findViewById(R.id.ib_frame_sure).performClick();
    }

    /** Opens the cut panel, drags one handle by (dx, dy) and applies the cut with the tick. */
    private static void cut(View page, int handle, float dx, float dy) {
        page.findViewById(R.id.ib_frame_cut).performClick();
        // The handle must be laid out before it is dragged, or the touch would land on a view of
        // zero size.
        TestSupport.idleUntil(() -> page.findViewById(handle).getWidth() > 0);
        // The drag starts at (1, 1) in the handle's own coordinates, just inside its edge.
        drag(page.findViewById(handle), 1, 1, dx, dy);
        page.findViewById(R.id.ib_frame_cut_sure).performClick();
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp, and a single move from down to up is enough for
        // the drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** With no TV connected: the cast button asks to connect, the TV is picked in the device list, TPActivity casts. */
    private File castWithoutTv(BaseActivity activity) {
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // The toast confirms that no TV is connected yet; the device list then fills in
        // asynchronously.
        TestSupport.idleUntil(() -> "请先连接设备".equals(toast()));
        TestSupport.idleUntil(() -> row(activity) != null);
        row(activity).performClick();
        // Clicking the row must connect before TPActivity is started.
        assertTrue(App.getContext().isConnected);
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TPActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<MediaModel> models = intent.getParcelableArrayListExtra("MODEL_LIST");
        File jpg = new File(models.get(0).getPath());
        // The screen must hand TPActivity a JPEG written from the view.
        assertTrue(jpg.getName().endsWith(".jpg"));
        Robolectric.buildActivity(TPActivity.class, intent).setup();
        // The wait ends only when the TV is playing and has fetched as many bytes as the file
        // holds, so the returned file is the one that was cast.
        TestSupport.idleUntil(() -> "PLAYING".equals(tv.getState()) && tv.getFetchedBytes() == jpg.length());
        assertEquals("image/jpeg", tv.getContentType());
        return jpg;
    }

    /** ToastUtils shows its text in its own view on this SDK, not through Toast.setText. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise it reads the text from the toast
        // view's standard message field.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The stand-in TV's row in the device list dialog, once it is listed. */
    private View row(BaseActivity activity) {
        // The dialog is created lazily, so this returns null until the cast button has raised it.
        if (activity.deviceListDialog == null) return null;
        ViewGroup rows = activity.deviceListDialog.findViewById(R.id.rv);
        // Only rows the RecyclerView has laid out are children; the row is matched by the TV's
        // name, and contentEquals compares it with the CharSequence shown.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (tv.getName().contentEquals(name.getText())) return rows.getChildAt(i);
        }
        return null;
    }
}
