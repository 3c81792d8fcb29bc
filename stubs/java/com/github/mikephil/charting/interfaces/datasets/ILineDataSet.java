// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): a data set a line chart can draw.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
