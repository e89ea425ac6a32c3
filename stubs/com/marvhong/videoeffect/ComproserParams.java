// Stand-in for videoeffect (com.marvhong.videoeffect.ComproserParams): what Mp4Composer turns into an ffmpeg run.
package com.marvhong.videoeffect;

import com.marvhong.videoeffect.helper.MagicFilter;

/**
 * Carries only the source, destination, input size and filter; Mp4Composer here uses all but the
 * input size.
 */
public class ComproserParams {
    private String srcPath;
    private String destPath;
    private Resolution inputResolution;
    private MagicFilter filter;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public Resolution getInputResolution() {
        return inputResolution;
    }

    public void setInputResolution(Resolution inputResolution) {
        this.inputResolution = inputResolution;
    }

    public MagicFilter getFilter() {
        return filter;
    }

    public void setFilter(MagicFilter filter) {
        this.filter = filter;
    }
}
