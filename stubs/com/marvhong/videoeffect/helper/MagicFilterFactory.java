// Stand-in for videoeffect (com.marvhong.videoeffect.helper.MagicFilterFactory): an ffmpeg colour filter per type.
package com.marvhong.videoeffect.helper;

public class MagicFilterFactory {

    /**
     * Each type maps to an ffmpeg -vf expression; NONE falls to ffmpeg's pass-through null filter.
     */
    public static MagicFilter getFilter(MagicFilterType type) {
        switch (type) {
            case GRAYSCALE:
                return new MagicFilter("hue=s=0");
            case SEPIA:
                return new MagicFilter("colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131");
            case NEGATE:
                return new MagicFilter("negate");
            case BRIGHTEN:
                return new MagicFilter("eq=brightness=0.15");
            case CONTRAST:
                return new MagicFilter("eq=contrast=1.5");
            case SATURATE:
                return new MagicFilter("eq=saturation=1.8");
            case WARM:
                return new MagicFilter("colorbalance=rs=.15:gs=.05:bs=-.15");
            case COOL:
                return new MagicFilter("colorbalance=rs=-.15:bs=.15");
            default:
                return new MagicFilter("null");
        }
    }
}
