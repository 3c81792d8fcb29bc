// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): lines through the entries of each set, x labels from the
// data's x values under the points, y labels on the left axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    private float[] range() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        if (min > max) return new float[]{0, 1};
        if (min == max) return new float[]{min - 1, max + 1};
        return new float[]{min, max};
    }

    private RectF plot() {
        RectF content = viewPortHandler.getContentRect();
        float left = content.left + (axisLeft.isEnabled() ? 48 * density : 0);
        float right = content.right - (axisRight.isEnabled() ? 48 * density : 8 * density);
        float bottom = content.bottom - (xAxis.isEnabled() ? 40 * density : 8 * density);
        return new RectF(left, content.top + 8 * density, right, bottom);
    }

    private float xOf(RectF plot, int index) {
        int count = Math.max(1, data.getXVals().size() - 1);
        return plot.left + plot.width() * index / count;
    }

    private float yOf(RectF plot, float[] range, float value) {
        return plot.bottom - plot.height() * (value - range[0]) / (range[1] - range[0]);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF plot = plot();
        float[] range = range();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        paint.setTypeface(axisLeft.getTypeface());
        paint.setTextSize(axisLeft.getTextSize() * density);
        for (int i = 0; i <= 5 && axisLeft.isEnabled(); i++) {
            float value = range[0] + (range[1] - range[0]) * i / 5f;
            float y = yOf(plot, range, value);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                paint.setStrokeWidth(axisLeft.getGridLineWidth());
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(axisLeft.getFormattedLabel(value), plot.left - 4 * density, y, paint);
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            int step = Math.max(0, xAxis.getLabelsToSkip()) + 1;
            for (int i = 0; i < data.getXVals().size(); i += step) {
                float x = xOf(plot, i);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, plot.bottom + 4 * density);
                canvas.drawText(data.getXVals().get(i), x, plot.bottom + 4 * density, paint);
                canvas.restore();
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry entry : set.getEntries()) {
                float x = xOf(plot, entry.getXIndex()), y = yOf(plot, range, entry.getVal());
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry entry : set.getEntries()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xOf(plot, entry.getXIndex()), yOf(plot, range, entry.getVal()), set.getCircleRadius() * density, paint);
            }
        }
    }

    @Override
    protected int[] entryAt(float x, float y) {
        RectF plot = plot();
        float[] range = range();
        int[] best = null;
        float bestDistance = 24 * density;
        for (int s = 0; s < data.getDataSets().size(); s++) {
            java.util.List<Entry> entries = data.getDataSets().get(s).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                float d = (float) Math.hypot(xOf(plot, entries.get(i).getXIndex()) - x, yOf(plot, range, entries.get(i).getVal()) - y);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new int[]{s, i};
                }
            }
        }
        return best;
    }
}
