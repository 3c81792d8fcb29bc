// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): a labelled list of entries and how their values are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet {

    final List<Entry> entries;
    final String label;
    List<Integer> colors = new ArrayList<>();
    boolean drawValues = true;
    Typeface valueTypeface;
    int valueTextColor = Color.BLACK;
    float valueTextSize = 17f;

    DataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
