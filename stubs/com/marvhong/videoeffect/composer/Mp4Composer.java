// Stand-in for videoeffect (com.marvhong.videoeffect.composer.Mp4Composer): re-encodes the video through the
// filter's -vf with Debian's ffmpeg (System property "ffmpeg.bin"); the listener is called on the worker thread.
package com.marvhong.videoeffect.composer;

import com.marvhong.videoeffect.ComproserParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Re-encodes through an external ffmpeg process on a new thread. cancel kills that process and
 * silences completion and failure, though progress already being parsed may still arrive.
 */
public class Mp4Composer {
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }

    private final ComproserParams params;
    private Listener listener;
    private volatile Process process;
    private volatile boolean canceled;

    public Mp4Composer(ComproserParams params) {
        this.params = params;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(this::run).start();
        return this;
    }

    public void cancel() {
        canceled = true;
        if (process != null) process.destroy();
    }

    private void run() {
        // Rounds each side down to even, e.g. 1081 becomes 1080.
        String vf = (params.getFilter() == null ? "null" : params.getFilter().getVf()) + ",scale=trunc(iw/2)*2:trunc(ih/2)*2,format=yuv420p";
        try {
            process = new ProcessBuilder(System.getProperty("ffmpeg.bin", "/usr/bin/ffmpeg"), "-y", "-nostdin",
                    "-i", params.getSrcPath(), "-vf", vf, params.getDestPath()).redirectErrorStream(true).start();
            if (canceled) process.destroy();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            long total = 0;
            String last = "";
            for (String line; (line = in.readLine()) != null; last = line) {
                Matcher m = TIME.matcher(line);
                if (!m.find()) continue;
                long us = (long) (((Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 60
                        + Double.parseDouble(m.group(4))) * 1000000);
                if (m.group(1).startsWith("D")) {
                    if (total == 0) total = us;
                } else if (total > 0 && listener != null) {
                    listener.onProgress(Math.min(1.0, (double) us / total));
                }
            }
            int code = process.waitFor();
            if (canceled || listener == null) return;
            if (code == 0) {
                listener.onCompleted();
            } else {
                listener.onFailed(new RuntimeException("ffmpeg exit " + code + ": " + last));
            }
        } catch (Exception e) {
            if (!canceled && listener != null) listener.onFailed(e);
        }
    }
}
