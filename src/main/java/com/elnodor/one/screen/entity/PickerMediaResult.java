/*
 * Outcome of a picker call: the request code it answers, the chosen items, and whether addData was
 * ever called.
 */
package com.elnodor.one.screen.entity;

import java.util.ArrayList;

public class PickerMediaResult {
    private final int requestCode;
    private boolean picker;
    private final ArrayList<MediaModel> resultData = new ArrayList<>();

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    @SuppressWarnings("unchecked")
    public void addData(ArrayList list) {
        resultData.addAll(list);
        picker = true;
    }

    public boolean isPicker() {
        return picker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}
