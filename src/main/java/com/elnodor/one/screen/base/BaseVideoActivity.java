/*
 * Base for video-editing screens that reads one or two input file paths from the launching intent,
 * closes the screen when any is missing, and builds an editor callback that reports a save result.
 * Subclasses call loadPath or loadPathJoiner before using path1/path2, implement doSave, and start
 * it through save, which first requests the storage permission. On success the media store is
 * refreshed and the screen closes. On failure the output at the save path is removed from the
 * media store and from disk.
 */
package com.elnodor.one.screen.base;

import VideoHandle.OnEditorListener;

import android.Manifest;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnodor.one.screen.ad.AdActivity;
import com.elnodor.one.screen.util.FileUtils;
import com.elnodor.one.screen.util.MediaUtils;
import com.elnodor.one.screen.util.MyPermissionsUtils;

import java.io.File;

public abstract class BaseVideoActivity extends AdActivity {

    public static final String paramsPath1 = "paramsPath1";
    public static final String paramsPath2 = "paramsPath2";

    protected String path1;
    protected String path2;

    /**
     * Returns false right after calling finish, so callers should stop setting up when it does;
     * path2 is left untouched here.
     */
    protected boolean loadPath() {
        path1 = getIntent().getStringExtra(paramsPath1);
        if (TextUtils.isEmpty(path1) || !new File(path1).exists()) {
            Toast.makeText(this, "视频错误或不存在！", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    protected boolean loadPathJoiner() {
        path1 = getIntent().getStringExtra(paramsPath1);
        path2 = getIntent().getStringExtra(paramsPath2);

        // Both paths must be non-empty and exist on disk; if either check fails, the screen
        // closes.
        if (TextUtils.isEmpty(path1) || !new File(path1).exists() ||
                TextUtils.isEmpty(path2) || !new File(path2).exists()) {
            Toast.makeText(this, "视频错误或不存在！", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    /**
     * The callbacks run UI work through runOnUiThread, so the loading view and toasts are updated
     * on the main thread.
     */
    protected OnEditorListener onEditorListener(String savePath) {
        return new OnEditorListener() {
            @Override
            public void onSuccess() {
                System.out.println("onSuccess: ");
                runOnUiThread(() -> {
                    hideLoading();
                    MediaUtils.refreshSystemMedia(mContext, savePath);
                    Toast.makeText(mContext, "保存成功！可在系统相册查看~", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }

            @Override
            public void onFailure() {
                System.out.println("onFailure: ");
                runOnUiThread(() -> {
                    hideLoading();
                    // Removes the media store entries and the file at savePath so a failed output
                    // does not linger; unlike onSuccess, the screen stays open.
                    MediaUtils.deleteVideo(mContext, savePath);
                    MediaUtils.deletePicture(mContext, savePath);
                    FileUtils.delFile(savePath);
                    Toast.makeText(mContext, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }
        };
    }

    protected abstract void doSave();


    protected void save() {
        // doSave is passed as the permission helper's callback, so subclasses should call save
        // rather than doSave directly.
        MyPermissionsUtils.requestPermissionsTurn(this, this::doSave, new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE});
    }
}
