/*
 * Loads image, video and audio entries from MediaStore into MediaModel lists, newest first, and
 * also formats durations, rescans files and deletes media. The three load methods differ only in
 * content URI and kind flag. load runs query on a new thread and posts the finished list to the
 * main thread. query skips rows whose file is missing and sets width, height and duration to 0
 * when the projection lacks those columns.
 */
package com.elnodor.one.screen.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.elnodor.one.screen.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaUtils {

    public interface LoadMediaCallback {
        void callback(ArrayList<MediaModel> list);
    }

    /**
     * Kind codes stored in MediaModel.flag; query also uses them to choose its projection.
     */
    private static final int IMAGE = 0;
    private static final int AUDIO = 1;
    private static final int VIDEO = 2;
    private static final String NAME = MediaStore.MediaColumns.DISPLAY_NAME;
    private static final String DATA = MediaStore.MediaColumns.DATA;
    private static final String SIZE = MediaStore.MediaColumns.SIZE;
    private static final String WIDTH = MediaStore.MediaColumns.WIDTH;
    private static final String HEIGHT = MediaStore.MediaColumns.HEIGHT;
    /**
     * The video duration column, which is also requested for audio.
     */
    private static final String DURATION = MediaStore.Video.VideoColumns.DURATION;

    public static void loadPictures(Activity activity, LoadMediaCallback callback) {
        load(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE, callback);
    }

    public static void loadVideos(Activity activity, LoadMediaCallback callback) {
        load(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO, callback);
    }

    public static void loadAudios(Activity activity, LoadMediaCallback callback) {
        load(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO, callback);
    }

    // Queries MediaStore on a worker thread and calls back on the main thread.
    private static void load(Activity activity, Uri uri, int flag, LoadMediaCallback callback) {
        // The resolver comes from the application context, so the worker thread does not hold the
        // activity itself.
        ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        Handler main = new Handler(Looper.getMainLooper());
        // Starts one new thread per call; the callback runs on the main thread whenever the query
        // finishes.
        new Thread(() -> {
            ArrayList<MediaModel> list = query(resolver, uri, flag);
            main.post(() -> callback.callback(list));
        }).start();
    }

    private static ArrayList<MediaModel> query(ContentResolver resolver, Uri uri, int flag) {
        ArrayList<MediaModel> list = new ArrayList<>();
        String[] projection;
        if (flag == IMAGE) {
            projection = new String[]{NAME, DATA, SIZE, WIDTH, HEIGHT};
        } else if (flag == VIDEO) {
            projection = new String[]{NAME, DATA, SIZE, WIDTH, HEIGHT, DURATION};
        } else {
            // Audio asks for no width or height, so getLong returns 0 for both.
            projection = new String[]{NAME, DATA, SIZE, DURATION};
        }
        Cursor cursor;
        try {
            cursor = resolver.query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            return list;
        }
        // A null cursor also yields an empty list.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(DATA));
                // Rows whose DATA path is null or no longer on disk are skipped, so removed files
                // do not appear.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                MediaModel model = new MediaModel();
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                // Falls back to the file name from the path when DISPLAY_NAME is null.
                model.setName(name != null ? name : new File(path).getName());
                model.setPath(path);
                model.setSize(FileUtils.convertFileSize(cursor.getLong(cursor.getColumnIndex(SIZE))));
                model.setWidth((int) getLong(cursor, WIDTH));
                model.setHeight((int) getLong(cursor, HEIGHT));
                long duration = getLong(cursor, DURATION);
                model.setDurationV(duration);
                model.setDuration(updateTime2(duration));
                model.setFlag(flag);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * getColumnIndex returns -1 for a column outside the projection, such as WIDTH for audio, and
     * 0 is returned then.
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Gives minutes and seconds only and drops leftover milliseconds. 65432 ms gives "01:05", and
     * 3725000 ms gives "62:05" because hours are not split out.
     */
    public static String updateTime2(long ms) {
        long allS = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", allS / 60, allS % 60);
    }

    /**
     * Widens the int to long and formats it the same way.
     */
    public static String updateTime2(int ms) {
        return updateTime2((long) ms);
    }

    /**
     * Formats the span between two times after a prefix, e.g. prefix "T ", end 90000 and start
     * 30000 give "T 01:00".
     */
    public static String formatTimeUnit2(String prefix, long endMs, long startMs) {
        return prefix + updateTime2(endMs - startMs);
    }

    public static void refreshSystemMedia(Context context, String path) {
        if (path == null) {
            return;
        }
        // Asks the media scanner to index path so that later MediaStore queries see the new or
        // changed file.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void deleteVideo(Context context, String path) {
        delete(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static void deletePicture(Context context, String path) {
        delete(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    // Deletes the MediaStore row whose DATA is path, then the file.
    private static void delete(Context context, Uri uri, String path) {
        if (path == null) {
            return;
        }
        try {
            // The index row is removed first. A SecurityException is swallowed, so the file on
            // disk is still deleted below.
            context.getContentResolver().delete(uri, DATA + "=?", new String[]{path});
        } catch (SecurityException ignored) {
        }
        FileUtils.delFile(path);
    }
}
