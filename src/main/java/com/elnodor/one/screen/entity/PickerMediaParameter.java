/*
 * Request for the media picker, built with chained setters and passed as a Parcelable. It carries
 * the kind of media, the allowed selection count range, the request code to send back, and any
 * items already picked. By default it asks for pictures with min and max both 1.
 */
package com.elnodor.one.screen.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PickerMediaParameter implements Parcelable {
    // 1 picture, 2 video, 3 audio
    private int type = 1;
    private int max = 1;
    private int min = 1;
    private int requestCode;
    private ArrayList<MediaModel> pickerData;

    public PickerMediaParameter() {
    }

    /**
     * Uses the same field order as writeToParcel. createTypedArrayList returns null when
     * writeTypedList was given null, so a null pickerData survives the round trip.
     */
    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        max = in.readInt();
        min = in.readInt();
        requestCode = in.readInt();
        pickerData = in.createTypedArrayList(MediaModel.CREATOR);
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(max);
        dest.writeInt(min);
        dest.writeInt(requestCode);
        dest.writeTypedList(pickerData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each kind setter overwrites type, so the last one called in a chain wins.
     */
    public PickerMediaParameter picture() {
        type = 1;
        return this;
    }

    public PickerMediaParameter video() {
        type = 2;
        return this;
    }

    public PickerMediaParameter audio() {
        type = 3;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public PickerMediaParameter pickerData(ArrayList<MediaModel> pickerData) {
        this.pickerData = pickerData;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }
}
