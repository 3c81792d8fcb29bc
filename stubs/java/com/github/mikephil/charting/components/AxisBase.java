// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): an axis line and its grid lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {

    boolean drawGridLines = true;
    int gridColor = Color.GRAY;
    float gridLineWidth = 1f;
    int axisLineColor = Color.GRAY;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }
}
