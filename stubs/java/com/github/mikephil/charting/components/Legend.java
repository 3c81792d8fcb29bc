// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): the legend of the data sets.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
