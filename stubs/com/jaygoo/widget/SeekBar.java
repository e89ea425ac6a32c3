// Stand-in for RangeSeekBar (com.jaygoo.widget.SeekBar): one thumb of a RangeSeekBar with its indicator text.
package com.jaygoo.widget;

public class SeekBar {
    private final RangeSeekBar parent;
    float value;
    String indicatorText = "";

    SeekBar(RangeSeekBar parent) {
        this.parent = parent;
    }

    public void setIndicatorText(String text) {
        indicatorText = text == null ? "" : text;
        parent.invalidate();
    }
}
