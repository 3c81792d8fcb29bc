// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): a pie of the first data set's values, optionally as a ring
// with centre text, values as percentages when asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private boolean usePercentValues;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    private float total(List<Entry> entries) {
        float sum = 0;
        for (Entry entry : entries) sum += Math.abs(entry.getVal());
        return sum;
    }

    private RectF circle() {
        RectF content = viewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        return new RectF(content.centerX() - radius, content.centerY() - radius, content.centerX() + radius, content.centerY() + radius);
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSets().get(0);
        List<Entry> entries = set.getEntries();
        float total = total(entries);
        RectF box = circle();
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size() && total > 0; i++) {
            Entry entry = entries.get(i);
            float sweep = Math.abs(entry.getVal()) / total * 360f;
            paint.setColor(set.getColor(i));
            RectF slice = box;
            if (highlighted != null && highlighted.getXIndex() == entry.getXIndex()) {
                slice = new RectF(box);
                slice.inset(-4 * density, -4 * density);
            }
            canvas.drawArc(slice, angle, sweep, true, paint);
            if (set.isDrawValuesEnabled()) {
                double middle = Math.toRadians(angle + sweep / 2);
                float r = box.width() / 2f * (drawHole ? (1 + holeRadiusPercent / 100f) / 2f : 0.65f);
                float value = usePercentValues ? Math.abs(entry.getVal()) / total * 100f : entry.getVal();
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * density);
                paint.setTypeface(set.getValueTypeface());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(formatValue(value, entry, 0), box.centerX() + (float) Math.cos(middle) * r, box.centerY() + (float) Math.sin(middle) * r, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2f * holeRadiusPercent / 100f, paint);
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize * density);
            paint.setTypeface(centerTextTypeface);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), box.centerX(), box.centerY() + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    protected int[] entryAt(float x, float y) {
        RectF box = circle();
        double dx = x - box.centerX(), dy = y - box.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > box.width() / 2f || (drawHole && distance < box.width() / 2f * holeRadiusPercent / 100f)) {
            return null;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) - 270 + 720) % 360;
        List<Entry> entries = data.getDataSets().get(0).getEntries();
        float total = total(entries), start = 0;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            start += Math.abs(entries.get(i).getVal()) / total * 360f;
            if (angle <= start) return new int[]{0, i};
        }
        return null;
    }
}
