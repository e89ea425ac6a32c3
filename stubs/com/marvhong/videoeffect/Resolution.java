// Stand-in for videoeffect (com.marvhong.videoeffect.Resolution): a video size in pixels.
package com.marvhong.videoeffect;

public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
