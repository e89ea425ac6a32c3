// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegInvoke): runs Debian's ffmpeg/ffprobe executables
// (System properties "ffmpeg.bin"/"ffprobe.bin"); items and the end arrive on the main thread.
package io.microshow.rxffmpeg;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        List<String> cmd = new ArrayList<>(Arrays.asList(command));
        if (!cmd.isEmpty() && cmd.get(0).equals("ffmpeg")) cmd.remove(0);
        // Runs a separate ffmpeg executable (system property ffmpeg.bin, else /usr/bin/ffmpeg) in
        // place of the leading "ffmpeg" argument, while RxFFmpeg runs its bundled ffmpeg
        // in-process through native code.
        cmd.add(0, System.getProperty("ffmpeg.bin", "/usr/bin/ffmpeg"));
        cmd.add(1, "-nostdin");
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            try {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                emitter.setCancellable(p::destroy);
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                long total = 0;
                String last = "";
                for (String line; (line = in.readLine()) != null; last = line) {
                    Matcher m = TIME.matcher(line);
                    if (!m.find()) continue;
                    // Progress is parsed from the output text: Duration 00:01:40 sets total to
                    // 100000000 µs, and time=00:00:25 then emits 25 percent.
                    long us = (long) (((Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 60
                            + Double.parseDouble(m.group(4))) * 1000000);
                    if (m.group(1).startsWith("D")) {
                        if (total == 0) total = us;
                    } else if (total > 0) {
                        emitter.onNext(new RxFFmpegProgress((int) Math.min(100, us * 100 / total), us));
                    }
                }
                int code = p.waitFor();
                if (code == 0) {
                    emitter.onComplete();
                } else {
                    emitter.tryOnError(new RuntimeException("ffmpeg exit " + code + ": " + last));
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public String getMediaInfo(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            Process p = new ProcessBuilder(System.getProperty("ffprobe.bin", "/usr/bin/ffprobe"), "-v", "error",
                    "-show_entries", "format=format_name,duration,size,bit_rate:stream=codec_type,codec_name,width,height",
                    "-of", "compact", path).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = in.readLine()) != null; ) sb.append(line).append('\n');
            p.waitFor();
        } catch (Exception e) {
            sb.append(e);
        }
        return sb.toString().trim();
    }
}
