/*
 * Binds a list of AutoTransferType values to a spinner-style widget, writing each value's toString
 * into textView1 of the given row layout with the theme's black color and the widget's own
 * typeface. Rows are inflated through the Activity's layout inflater or reused from convertView,
 * and the same list is held both here and by the ArrayAdapter base.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.AutoTransferType;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class AutoTransferTypeAdapter extends ArrayAdapter<AutoTransferType> {

    Context context;
    int layoutResId;
    List<AutoTransferType> items = null;

    public AutoTransferTypeAdapter(Context context, int layoutResourceId, List<AutoTransferType> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The context must be an Activity, because the inflater is reached through a cast; any
        // other context throws ClassCastException here.
        if (convertView == null)
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        AutoTransferType bean = items.get(position);

        AnsarTextView type = (AnsarTextView) view.findViewById(R.id.textView1);
        type.setText(bean.toString());
        type.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        type.applyTypeface();
        return view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View view = convertView;
        if (convertView == null)
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        final AutoTransferType bean = items.get(position);

        // Text is filled only for row_spinner; with any other layout the closed spinner shows the
        // row inflated or recycled with no text set.
        if (layoutResId == R.layout.row_spinner) {
            AnsarTextView type = (AnsarTextView) view.findViewById(R.id.textView1);
            type.setText(bean.toString());
            type.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            type.applyTypeface();
        }

        return view;
    }
}
