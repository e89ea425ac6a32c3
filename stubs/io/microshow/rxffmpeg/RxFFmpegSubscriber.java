// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegSubscriber): maps the run's items and end to callbacks;
// dispose() before the end stops ffmpeg and calls onCancel().
package io.microshow.rxffmpeg;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subscribers.ResourceSubscriber;

public abstract class RxFFmpegSubscriber extends ResourceSubscriber<RxFFmpegProgress> {
    private boolean done;

    public RxFFmpegSubscriber() {
        add(Disposable.fromAction(() -> {
            if (!done) {
                done = true;
                onCancel();
            }
        }));
    }

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress item) {
        onProgress(item.progress, item.progressTime);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        onError(t.getMessage());
    }

    @Override
    public void onComplete() {
        done = true;
        onFinish();
    }
}
