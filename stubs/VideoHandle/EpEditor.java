// Stand-in for EpMedia (VideoHandle.EpEditor): runs Debian's ffmpeg executable (System property "ffmpeg.bin").
package VideoHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an external ffmpeg process on a new thread rather than an in-process library. exec applies
 * only the clip and the image overlays taken from EpVideo.
 */
public class EpEditor {
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    /**
     * Only the output path is carried, so ffmpeg's defaults decide the encoder settings.
     */
    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
        List<String> args = new ArrayList<>();
        long durationUs = 0;
        if (video.clipDuration > 0) {
            args.addAll(Arrays.asList("-ss", num(video.clipStart), "-t", num(video.clipDuration)));
            durationUs = (long) (video.clipDuration * 1000000);
        }
        args.add("-i");
        args.add(video.path);
        StringBuilder graph = new StringBuilder();
        String last = "[0:v]";
        for (int i = 1; i <= video.draws.size(); i++) {
            EpDraw d = video.draws.get(i - 1);
            args.add("-i");
            args.add(d.path);
            graph.append(String.format(Locale.US, "[%d:v]scale=%d:%d[o%d];%s[o%d]overlay=%d:%d[v%d];",
                    i, Math.round(d.width), Math.round(d.height), i, last, i, d.x, d.y, i));
            last = "[v" + i + "]";
        }
        if (graph.length() > 0) {
            args.addAll(Arrays.asList("-filter_complex", graph.substring(0, graph.length() - 1),
                    "-map", last, "-map", "0:a?"));
        }
        args.add(output.outPath);
        run(args, durationUs, listener);
    }

    public static void execCmd(String[] cmd, long durationUs, OnEditorListener listener) {
        run(Arrays.asList(cmd), durationUs, listener);
    }

    private static String num(float f) {
        return String.format(Locale.US, "%.3f", f);
    }

    private static void run(List<String> args, long durationUs, OnEditorListener listener) {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("ffmpeg.bin", "/usr/bin/ffmpeg"),
                "-y", "-nostdin", "-hide_banner"));
        cmd.addAll(args);
        new Thread(() -> {
            long total = durationUs;
            try {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                for (String line; (line = in.readLine()) != null; ) {
                    Matcher m = TIME.matcher(line);
                    if (!m.find()) continue;
                    long us = (long) (((Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 60
                            + Double.parseDouble(m.group(4))) * 1000000);
                    if (m.group(1).startsWith("D")) {
                        if (total <= 0) total = us;
                    } else if (total > 0) {
                        listener.onProgress(Math.min(1f, (float) us / total));
                    }
                }
                if (p.waitFor() == 0) {
                    listener.onProgress(1f);
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            } catch (Exception e) {
                listener.onFailure();
            }
        }).start();
    }
}
