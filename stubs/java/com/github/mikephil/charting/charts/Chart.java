// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting; served only by JitPack, and the app
// makes the v2 calls): a chart view: its data, description, offsets, legend,
// entry selection by tap and the listener told of it. animateX draws the data at once (no
// animation here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends DataSet>> extends View {

    protected T data;
    protected final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected String description = "Description";
    protected float offsetLeft;
    protected float offsetTop;
    protected float offsetRight;
    protected float offsetBottom;
    protected boolean highlightPerTap = true;
    protected boolean touchEnabled = true;
    protected Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Extra space around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setExtraLeftOffset(float left) {
        offsetLeft = left;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    /** The entry under a point of the view, as {data set index, entry index}, or null. */
    protected abstract int[] entryAt(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && data != null && highlightPerTap) {
            int[] hit = entryAt(event.getX(), event.getY());
            if (hit == null) {
                highlighted = null;
                if (selectionListener != null) selectionListener.onNothingSelected();
            } else {
                Entry entry = data.getDataSets().get(hit[0]).getEntries().get(hit[1]);
                highlighted = new Highlight(entry.getXIndex(), hit[0]);
                if (selectionListener != null) selectionListener.onValueSelected(entry, hit[0], highlighted);
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewPortHandler.setContent(getPaddingLeft() + offsetLeft * density, getPaddingTop() + offsetTop * density,
                getWidth() - getPaddingRight() - offsetRight * density, getHeight() - getPaddingBottom() - offsetBottom * density);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * density);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(9 * density);
            canvas.drawText(description, getWidth() - getPaddingRight() - 5 * density, getHeight() - getPaddingBottom() - 5 * density, paint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    /** The text of a value: the data's formatter, else the value with one decimal. */
    protected String formatValue(float value, Entry entry, int dataSetIndex) {
        if (data.getValueFormatter() != null) {
            return data.getValueFormatter().getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
