// Stand-in for videoeffect (com.marvhong.videoeffect.GlVideoView): a TextureView that hands its SurfaceTexture
// (its own detached one if none exists yet) to IVideoSurface and keeps the chosen filter.
package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.marvhong.videoeffect.helper.MagicFilter;

public class GlVideoView extends TextureView {
    private MagicFilter filter;

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(IVideoSurface videoSurface) {
        if (!isAvailable()) setSurfaceTexture(new SurfaceTexture(false));
        videoSurface.onCreated(getSurfaceTexture());
    }

    public void setFilter(MagicFilter filter) {
        this.filter = filter;
    }
}
