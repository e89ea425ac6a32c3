/*
 * Describes one media file (name, path, size, dimensions, duration and kind) and travels between
 * activities as a Parcelable, as DrawActivity does with MODEL_LIST. MediaUtils fills it from
 * MediaStore rows. Equality and hashing use only the path, so two models for the same file count
 * as the same item in lists and sets.
 */
package com.elnodor.one.screen.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MediaModel implements Parcelable {
    private String name;
    private String path;
    /**
     * duration is display text such as "01:05"; durationV holds the same length in milliseconds.
     */
    private String duration;
    private long durationV;
    private int width;
    private int height;
    /**
     * Display text from FileUtils.convertFileSize, e.g. "1.5 MB".
     */
    private String size;
    // 0 image, 1 audio, 2 video
    private int flag;

    public MediaModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added to
     * both at the same position, or every later field is read wrong.
     */
    protected MediaModel(Parcel in) {
        name = in.readString();
        path = in.readString();
        duration = in.readString();
        durationV = in.readLong();
        width = in.readInt();
        height = in.readInt();
        size = in.readString();
        flag = in.readInt();
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeLong(durationV);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(size);
        dest.writeInt(flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDurationV() {
        return durationV;
    }

    public void setDurationV(long durationV) {
        this.durationV = durationV;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaModel)) return false;
        // Only path is compared, so models that differ in name or size but share a path are equal;
        // two null paths are also equal.
        return Objects.equals(path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, which keeps the two consistent; a null path
        // hashes to 0.
        return Objects.hashCode(path);
    }
}
