// Stand-in for ColorSeekBar (com.divyanshu.colorseekbar, JitPack only): a seek bar whose position
// picks a colour along the hue circle, red at the start.
package com.divyanshu.colorseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorSeekBar extends SeekBar {

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(359);
    }

    /** The colour at the current position, fully opaque. */
    public int getColor() {
        return Color.HSVToColor(new float[]{getProgress(), 1f, 1f});
    }
}
