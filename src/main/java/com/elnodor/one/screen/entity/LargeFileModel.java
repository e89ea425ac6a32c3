/*
 * Plain mutable holder for one file's name, path and size. The size is a String, not a byte count,
 * so it cannot be compared or summed as a number.
 */
package com.elnodor.one.screen.entity;

public class LargeFileModel {
    private String name;
    private String path;
    private String size;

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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
