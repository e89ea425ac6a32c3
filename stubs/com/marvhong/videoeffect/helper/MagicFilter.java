// Stand-in for videoeffect's filter object: a filter type and the ffmpeg -vf expression that applies it.
package com.marvhong.videoeffect.helper;

public class MagicFilter {
    private final MagicFilterType type;
    private final String vf;

    public MagicFilter(MagicFilterType type, String vf) {
        this.type = type;
        this.vf = vf;
    }

    public MagicFilterType getType() {
        return type;
    }

    public String getVf() {
        return vf;
    }
}
