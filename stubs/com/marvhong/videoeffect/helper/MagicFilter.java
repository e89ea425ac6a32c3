// Stand-in for videoeffect's filter object: the ffmpeg -vf expression that applies a filter type.
package com.marvhong.videoeffect.helper;

public class MagicFilter {
    private final String vf;

    public MagicFilter(String vf) {
        this.vf = vf;
    }

    public String getVf() {
        return vf;
    }
}
