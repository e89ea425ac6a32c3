/*
 * Debug helper that logs the path followed by the media info RxFFmpeg reports for it, under the
 * tag RxFFmpegMediaInfo.
 */
package com.elnodor.one.screen.entity.event;

import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class RxFFmpegMediaInfo {

    private final String path;

    public RxFFmpegMediaInfo(String path) {
        this.path = path;
    }

    public void print() {
        Log.d("RxFFmpegMediaInfo", path + "\n" + RxFFmpegInvoke.getInstance().getMediaInfo(path));
    }
}
