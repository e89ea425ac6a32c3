/*
 * Holds a camera's sizing state in public mutable fields: view, preview and picture sizes, an
 * aspect ratio, orientation and a front-facing flag. setData fills every size pair from one view
 * size, and printInfo writes the state to standard output.
 */
package com.zero.magicshow.core.camera;

public class MagicCameraInfo {
    public int viewWidth;
    public int viewHeight;
    public int previewWidth;
    public int previewHeight;
    public int pictureWidth;
    public int pictureHeight;
    public float ratio;
    public int orientation = 0;
    public boolean isFront = false;

    public void setData(int viewWidth, int viewHeight, float ratio) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Preview and picture sizes start equal to the view size; assigning the fields afterwards
        // overrides them.
        this.previewWidth = viewWidth;
        this.previewHeight = viewHeight;

        this.pictureWidth = viewWidth;
        this.pictureHeight = viewHeight;

        this.ratio = ratio;
    }

    public void printInfo(String s) {
        // View width and height are left out; a prefix of "open" prints
        // "open-MagicCameraInfo{ratio=…}".
        System.out.println(s + '-' + "MagicCameraInfo{" +
                "ratio=" + ratio +
                ", previewWidth=" + previewWidth +
                ", previewHeight=" + previewHeight +
                ", pictureWidth=" + pictureWidth +
                ", pictureHeight=" + pictureHeight +
                ", orientation=" + orientation +
                ", isFront=" + isFront +
                '}');
    }
}
