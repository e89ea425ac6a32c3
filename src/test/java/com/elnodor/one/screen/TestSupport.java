package com.elnodor.one.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toupin.tv.StandInTv;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: waiting on the paused main looper, stand-in TVs, media files. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper (its clock moving on 50 ms a turn) until the condition holds or 30 s pass. */
    public static void idleUntil(BooleanSupplier condition) {
        // The 30 s limit is wall-clock time, while the looper clock moves on 50 ms a turn.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper runs once before the first check, so even a condition already true gets
            // one turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in 30 s");
            try {
                // The sleep gives background threads such as servers and TVs real time to make
                // progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts stand-in TVs on free local ports and points the app's search at them. */
    public static StandInTv[] startTvs(String... names) throws Exception {
        StandInTv[] tvs = new StandInTv[names.length];
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            tvs[i] = new StandInTv(names[i]);
            // Port 0 lets each TV take free ports.
            tvs[i].start(0, 0);
            // Addresses are joined with commas, e.g. "a,b" for two TVs.
            address.append(i == 0 ? "" : ",").append(tvs[i].getSsdpAddress());
        }
        // This is read when a search starts, so it must be set before the app searches; a later
        // call replaces it.
        System.setProperty("dlna.ssdp.address", address.toString());
        return tvs;
    }

    public static void stop(StandInTv... tvs) {
        for (StandInTv tv : tvs) tv.stop();
    }

    /** Connects the app to a started TV as the app does: search, wait for the device, pick it. */
    public static StandInTv connect(StandInTv tv) {
        // Only this TV's address is used, so the search should find exactly one device.
        System.setProperty("dlna.ssdp.address", tv.getSsdpAddress());
        App app = App.getContext();
        app.initDLNAManager();
        // With more than one device listed, this wait fails after 30 s.
        idleUntil(() -> app.deviceInfoList.size() == 1);
        app.setDeviceInfo(app.deviceInfoList.get(0));
        return tv;
    }

    public static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The picture is solid red, which is why pixel checks expect red near 255.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A real small video (with sound) made by ffmpeg. */
    public static File video(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // Needs ffmpeg on the PATH. -y overwrites an existing file, and -shortest ends the file
        // with the shorter of the picture and tone streams.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p",
                file.getAbsolutePath()).inheritIO().start();
        if (p.waitFor() != 0) fail("ffmpeg could not make " + file);
        return file;
    }

    /** The first TextView under root (e.g. a dialog's decor view) showing exactly text, or null. */
    public static TextView findText(View root, String text) {
        // Matches the exact text only, and searches depth first.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
