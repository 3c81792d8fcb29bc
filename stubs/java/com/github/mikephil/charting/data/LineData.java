// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): the data of a line chart: the sets, labelled by x index.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        super(xVals, toLineSets(dataSets));
    }

    private static List<LineDataSet> toLineSets(List<ILineDataSet> sets) {
        List<LineDataSet> result = new ArrayList<>();
        for (ILineDataSet set : sets) result.add((LineDataSet) set);
        return result;
    }
}
