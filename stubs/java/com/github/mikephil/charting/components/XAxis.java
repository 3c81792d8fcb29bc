// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): the x axis: its labels' place, angle and spacing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE}

    XAxisPosition position = XAxisPosition.TOP;
    float labelRotationAngle;
    int labelsToSkip = -1;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    /** Labels left out between two drawn ones; negative lets the chart choose. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(0, count);
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
