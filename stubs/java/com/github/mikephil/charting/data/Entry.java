// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): one value at an x index, with the object the app attaches.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;
    private Object data;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
