// Stand-in for videoeffect (com.marvhong.videoeffect.helper.MagicFilterType): the colour filters offered.
package com.marvhong.videoeffect.helper;

public enum MagicFilterType {
    NONE, GRAYSCALE, SEPIA, NEGATE, BRIGHTEN, CONTRAST, SATURATE, WARM, COOL
}
