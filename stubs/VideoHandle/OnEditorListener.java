// Stand-in for EpMedia (VideoHandle.OnEditorListener): callbacks of an ffmpeg run, on the worker thread.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
