// Stand-in for videoeffect (com.marvhong.videoeffect.IVideoSurface): told when GlVideoView's surface exists.
package com.marvhong.videoeffect;

import android.graphics.SurfaceTexture;

public interface IVideoSurface {
    void onCreated(SurfaceTexture surfaceTexture);
}
