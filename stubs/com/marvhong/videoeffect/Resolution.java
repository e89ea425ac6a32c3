// Stand-in for videoeffect (com.marvhong.videoeffect.Resolution): a video size in pixels.
package com.marvhong.videoeffect;

public class Resolution {

    public Resolution(int width, int height) {
    }
}
