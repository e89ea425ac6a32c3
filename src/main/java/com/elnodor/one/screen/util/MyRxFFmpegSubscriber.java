/*
 * Turns RxFFmpeg's callbacks into the simpler Listener interface declared below. Each callback is
 * forwarded only while the activity held through the weak reference is still reachable and a
 * listener has been set. The path given to setOutputPath is read when the callback fires and is
 * passed on with success and failure. Both setters should therefore be called before the command
 * starts reporting.
 */
package com.elnodor.one.screen.util;

import com.elnodor.one.screen.base.BaseActivity;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.lang.ref.WeakReference;

public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

    /**
     * A weak reference lets the activity be garbage-collected while an FFmpeg job still holds this
     * subscriber.
     */
    private final WeakReference<BaseActivity> mWeakReference;

    private Listener mListener;

    private String mOutputPath;

    public MyRxFFmpegSubscriber(BaseActivity activity) {
        this.mWeakReference = new WeakReference<>(activity);
    }

    /**
     * Returns this so that the listener and the output path can be set in one chained call.
     */
    public MyRxFFmpegSubscriber setListener(Listener listener) {
        mListener = listener;
        return this;
    }

    public MyRxFFmpegSubscriber setOutputPath(String path) {
        mOutputPath = path;
        return this;
    }

    @Override
    public void onFinish() {
        if (mWeakReference.get() != null) {
            if (mListener != null) {
                // Passes null if setOutputPath was never called.
                mListener.onSuccess(mOutputPath);
            }
        }
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        if (mWeakReference.get() != null) {
            if (mListener != null) {
                // The progressTime argument is dropped, and listeners see only the progress value.
                mListener.onProgress(progress);
            }
        }
    }

    @Override
    public void onCancel() {
        if (mWeakReference.get() != null) {
            if (mListener != null) {
                mListener.cancel();
            }
        }
    }

    @Override
    public void onError(String message) {
        // The error is printed before the activity check, so it is logged even when no listener is
        // told.
        System.out.println("出错了 onError：" + message);
        if (mWeakReference.get() != null) {
            if (mListener != null) {
                mListener.onFail(message, mOutputPath);
            }
        }
    }

    public interface Listener {
        void onSuccess(String targetPath);

        default void onProgress(int progress) {
            System.out.println("onProgress " + progress);
        }

        default void cancel() {
            System.out.println("cancel");
        }

        void onFail(String errorMsg, String targetPath);
    }
}
