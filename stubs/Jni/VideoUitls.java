// Stand-in for EpMedia (Jni.VideoUitls): media duration read with Debian's ffprobe (System property "ffprobe.bin").
package Jni;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class VideoUitls {

    /**
     * Returns microseconds from an external ffprobe run; any failure gives 0.
     */
    public static long getDuration(String path) {
        try {
            Process p = new ProcessBuilder(System.getProperty("ffprobe.bin", "/usr/bin/ffprobe"), "-v", "error",
                    "-show_entries", "format=duration", "-of", "default=nw=1:nk=1", path).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1000000);
        } catch (Exception e) {
            return 0;
        }
    }
}
