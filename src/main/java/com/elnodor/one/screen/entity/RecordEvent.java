/*
 * Carries a saved recording's name, path and duration text; all three are set once in the
 * constructor.
 */
package com.elnodor.one.screen.entity;

// EventBus event posted after a recording is saved.
public class RecordEvent {
    private final String name;
    private final String path;
    private final String duration;

    public RecordEvent(String name, String path, String duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}
