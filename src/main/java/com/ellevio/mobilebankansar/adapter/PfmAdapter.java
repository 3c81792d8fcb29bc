/*
 * Shows one row per PFM summary, with deposit number, type, group, total in and out in rials, a
 * Persian-calendar start date and a two-slice pie chart. Rows are filled only when the adapter was
 * built with the row_pfm layout. Tapping the chart starts PFMDetailActivity with the whole PFM
 * item as an intent extra. The chart is rebuilt and re-animated on every bind.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.PFMDetailActivity;
import com.ellevio.mobilebankansar.model.PFM;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class PfmAdapter extends ArrayAdapter<PFM> {

    Activity activity;
    int layoutId;
    List<PFM> items = null;

    public PfmAdapter(Activity activity, int layoutId, List<PFM> items) {
        super(activity, layoutId, items);
        this.layoutId = layoutId;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
        final PFM item = items.get(position);
        // For any other layout id the inflated view is returned empty, so this adapter has content
        // only for row_pfm.
        if (layoutId == R.layout.row_pfm) {

            TextView tvTitle = (TextView) convertView.findViewById(R.id.textView1);
            tvTitle.setText(item.getDeposit_number());
            tvTitle.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            TextView tvType = (TextView) convertView.findViewById(R.id.textView3);
            tvType.setText(item.getDeposit_type().toString());

            TextView tvFamily = (TextView) convertView.findViewById(R.id.textView2);
            tvFamily.setText(item.getDeposit_group().toString());

            TextView tvIn = (TextView) convertView.findViewById(R.id.in);
            tvIn.setText(AppUtils.formatWithThousandsSeparator("" + item.getTotal_in()) + " " + activity.getString(R.string.rial));
            tvIn.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            TextView tvOut = (TextView) convertView.findViewById(R.id.out);
            tvOut.setText(AppUtils.formatWithThousandsSeparator("" + item.getTotal_out()) + " " + activity.getString(R.string.rial));
            tvOut.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            TextView tvFromDate = (TextView) convertView.findViewById(R.id.from_date);
            // from_date is treated as epoch milliseconds, loaded into a Calendar and converted to
            // a Persian date for display.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(item.getFrom_date());
            PersianDate pdate = new PersianDate(cal);
            tvFromDate.setText(pdate.toDateString());
            tvFromDate.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            PieChart mChart = (PieChart) convertView.findViewById(R.id.chart1);
            mChart.setExtraOffsets(0.f, 0.f, 0.f, 0.f);
            mChart.setDescription("");
            mChart.setDrawHoleEnabled(false);
            mChart.getLegend().setEnabled(false);
            // With percent values enabled, each slice is drawn as its share of in plus out; for
            // example, in 300 and out 100 give 75 and 25.
            mChart.setUsePercentValues(true);
            mChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PFMDetailActivity.class);
                    // The intent extra holds the PFM item itself, which requires PFM to be a
                    // Parcelable or Serializable type for putExtra to accept it.
                    intent.putExtra("pfm", item);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
            // the chart is display-only; taps open the detail screen instead
            mChart.setOnChartValueSelectedListener(null);
            mChart.setTouchEnabled(false);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(Color.rgb(29, 186, 167));
            colors.add(Color.rgb(235, 145, 136));
            // Entry x-indexes 0 and 1 match the two empty x labels below and the two colors above,
            // so inflow is always the teal slice and outflow the salmon one.
            ArrayList<Entry> xyValues = new ArrayList<>();
            xyValues.add(new Entry(item.getTotal_in(), 0));
            xyValues.add(new Entry(item.getTotal_out(), 1));
            ArrayList<String> xValues = new ArrayList<String>();
            xValues.add("");
            xValues.add("");
            PieDataSet dataSet = new PieDataSet(xyValues, "Election Results");

            dataSet.setColors(colors);
            dataSet.setDrawValues(true);
            dataSet.setValueTypeface(AppUtils.getSansTypeface(activity));
            dataSet.setValueTextColor(AppUtils.getThemeAttrValue(activity, R.attr.white_text));
            dataSet.setValueTextSize(12);
            PieData data = new PieData(xValues, dataSet);
            data.setDrawValues(true);
            data.setValueTypeface(AppUtils.getSansTypeface(activity));
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Puts the percent sign before the number and truncates toward zero with an
                    // int cast, so 62.7 is drawn as "%62".
                    String s = "";
                    s += "%";
                    s += String.format(Locale.US, "%d", (int) v);
                    return s;
                }
            });
            data.setValueTextColor(AppUtils.getThemeAttrValue(activity, R.attr.white_text));
            data.setValueTextSize(12);
            mChart.setData(data);
            mChart.invalidate();
            // The chart animates for one second on every bind, so scrolling a row back into view
            // replays the animation.
            mChart.animateX(1000);

        }


        return convertView;
    }
}
