/*
 * The first test sends two generated PNGs to ImageTPActivity and checks the toasts for paging past
 * either end. It then picks an auto-play interval, adds a watermark and a text sticker, applies
 * the edit and casts. It checks that the saved edited file contains the text colour and that the
 * TV plays the first picture, keeps it within the interval, then plays the edited second. Leaving
 * the screen stops the TV and auto-play does not restart it. The second test shows that pictures
 * returned from the picker bring up the paging buttons.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodor.one.screen.activity.ImageTPActivity;
import com.elnodor.one.screen.activity.TPActivity;
import com.elnodor.one.screen.entity.MediaModel;
import com.elnodor.one.screen.util.ThisUtils;
import com.toupin.tv.StandInTv;
import com.zero.magicshow.stickers.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCastTest {

    /**
     * Only path and name are set, and the other MediaModel fields keep their defaults.
     */
    static MediaModel model(File file) {
        MediaModel model = new MediaModel();
        model.setPath(file.getAbsolutePath());
        model.setName(file.getName());
        return model;
    }

    static void click(RecyclerView list, int position) {
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idleUntil(() -> true);
    }

    static void toast(String text) {
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null
                && TestSupport.findText(ShadowToast.getLatestToast().getView(), text) != null);
    }

    @Test
    public void browsesAppliesStickersAndCastsEachPictureInTurn() throws Exception {
        StandInTv tv = TestSupport.connect(TestSupport.startTvs("Living room")[0]);
        App app = App.getContext();
        File first = TestSupport.png(new File(app.getImgPath(), "first.png"), 64, 48);
        File second = TestSupport.png(new File(app.getImgPath(), "second.png"), 80, 60);
        ArrayList<MediaModel> models = new ArrayList<>(Arrays.asList(model(first), model(second)));
        ImageTPActivity activity = Robolectric.buildActivity(ImageTPActivity.class,
                new Intent(app, ImageTPActivity.class).putParcelableArrayListExtra("MODEL_LIST", models)).setup().get();
        ImageView image = activity.findViewById(R.id.iv_image);
        // A width of 64 identifies first.png (64×48), so this waits for the first picture
        // specifically, not just any drawable.
        TestSupport.idleUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 64);

        activity.findViewById(R.id.iv_up).performClick();
        toast("没有上一张了");
        activity.findViewById(R.id.iv_next).performClick();
        // 80 is second.png's width, showing that next moved to the second picture.
        TestSupport.idleUntil(() -> image.getDrawable().getIntrinsicWidth() == 80);
        activity.findViewById(R.id.iv_next).performClick();
        toast("没有下一张了");

        // Auto-play option at position 1, which the AUTO_PLAY extra later carries as 1.
        click(activity.findViewById(R.id.recycler_view_auto_play), 1); // 3S
        activity.findViewById(R.id.tv_edit).performClick();
        RecyclerView edit = activity.findViewById(R.id.recycler_view_edit);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // Edit tool 1 opens the watermark list, where watermark 0 is picked and confirmed. Tool 2
        // then opens the text entry with its colour swatches.
        click(edit, 1);
        click(activity.findViewById(R.id.recycler_watermark), 0);
        activity.findViewById(R.id.qib_sure_watermark).performClick();
        click(edit, 2);
        RecyclerView colours = activity.findViewById(R.id.recycler_text);
        TestSupport.idleUntil(() -> colours.findViewHolderForAdapterPosition(1) != null);
        assertEquals((int) ThisUtils.getTextColor().get(0), swatch(colours, 0)); // each swatch keeps its own fill
        // Position 1 is Color.TRANSPARENT (0), so swatches sharing one drawable would report the
        // same colour here as at position 0.
        assertEquals(Color.TRANSPARENT, swatch(colours, 1));
        // Confirming with an empty field shows a dialog asking for text. The text is then typed
        // and confirmed again.
        activity.findViewById(R.id.qib_sure_text).performClick();
        assertNotNull(TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入文字"));
        ((EditText) activity.findViewById(R.id.et_text)).setText("Hello TV");
        activity.findViewById(R.id.qib_sure_text).performClick();

        activity.findViewById(R.id.top_bar_right_image).performClick();
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(TestSupport.findText(dialog, "是否应用当前修改？"));
        // Applying the edit draws the stickers into the picture and empties the sticker layer, as
        // isNoneSticker checks.
        TestSupport.findText(dialog, "确定").performClick();
        assertTrue(stickers.isNoneSticker());
        // The second press, with nothing left to apply, starts the cast.
        activity.findViewById(R.id.top_bar_right_image).performClick();
        Intent cast = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, cast.getIntExtra("AUTO_PLAY", 0));
        ArrayList<MediaModel> sent = cast.getParcelableArrayListExtra("MODEL_LIST");
        // Only the second picture was edited, so its path now names a different file from
        // second.png.
        File edited = new File(sent.get(1).getPath());
        assertNotEquals(second, edited);
        byte[] bytes = Files.readAllBytes(edited.toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int[] pixels = new int[png.getWidth() * png.getHeight()];
        png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        // More than 10 opaque 0xFF333333 pixels show that the text was written into the saved PNG,
        // not only drawn on screen.
        assertTrue("text sticker drawn", Arrays.stream(pixels).filter(p -> p == 0xFF333333).count() > 10); // @color/text

        TPActivity tp = Robolectric.buildActivity(TPActivity.class, cast).setup().get();
        // Fetched bytes equal to first.png's length identify which picture the TV is playing.
        TestSupport.idleUntil(() -> "PLAYING".equals(tv.getState()) && tv.getFetchedBytes() == first.length());
        String firstUri = tv.getUri();
        // 2.5 s is within the 3 s interval, so the URI must still be the first picture's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(firstUri, tv.getUri());
        TestSupport.idleUntil(() -> tv.getFetchedBytes() == edited.length() && "PLAYING".equals(tv.getState()));

        // leaving stops the cast, and the auto-play does not start it again
        for (int i = 0; i < 10; i++) { // the app hears the TV's answer and sets up the next picture
            // Alternates simulated main-looper time with real sleeps, so work arriving from
            // outside the main looper can land between idles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        tp.onBackPressed();
        // Back opens a confirmation dialog, and its 确定 button is clicked to leave.
        TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        TestSupport.idleUntil(() -> "STOPPED".equals(tv.getState()) && tp.isFinishing());
        // 20 × 250 ms is five simulated seconds, more than one 3 s interval. The TV still being
        // STOPPED afterwards shows auto-play did not restart.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertEquals("STOPPED", tv.getState());
        TestSupport.stop(tv);
    }

    @Test
    public void picturesAddedToOneCanBeBrowsed() throws Exception {
        App app = App.getContext();
        File first = TestSupport.png(new File(app.getImgPath(), "first.png"), 64, 48);
        ImageTPActivity activity = Robolectric.buildActivity(ImageTPActivity.class, new Intent(app, ImageTPActivity.class)
                .putParcelableArrayListExtra("MODEL_LIST", new ArrayList<>(Arrays.asList(model(first))))).setup().get();
        // With a single picture there is nowhere to page to, so iv_next is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_next).getVisibility());
        activity.findViewById(R.id.tv_edit).performClick();
        click(activity.findViewById(R.id.recycler_view_edit), 0);
        // Answers the picker that edit tool 0 started, returning result code 1000 and two pictures
        // under the PickerMediaOptions key.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 1000, new Intent()
                .putParcelableArrayListExtra("PickerMediaOptions", new ArrayList<>(Arrays.asList(model(first), model(first)))));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_up).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_next).getVisibility());
    }

    private static int swatch(RecyclerView colours, int position) {
        View swatch = colours.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_item);
        // Reads the fill as the default colour of a ColorStateList, which requires the swatch
        // background to be a GradientDrawable.
        return ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
    }
}
