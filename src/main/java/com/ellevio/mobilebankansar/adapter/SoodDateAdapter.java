/*
 * Feeds date options to a spinner from a list of date beans, showing each title in the theme's
 * black color with the app font. Drop-down rows are always filled, but the closed view is filled
 * only when the adapter uses the spinner row layout. Both methods cast the context to Activity to
 * inflate rows, so the adapter must be built with an Activity.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.SoodDateBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class SoodDateAdapter extends ArrayAdapter<SoodDateBean> {

    int layoutRes;
    Context context;
    List<SoodDateBean> dates = null;

    public SoodDateAdapter(Context context, int layoutRes, List<SoodDateBean> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.dates = items;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        final SoodDateBean date = dates.get(position);
        AnsarTextView titleTv = (AnsarTextView) row.findViewById(R.id.textView1);
        titleTv.setText(date.getTitle());
        titleTv.setTextColor(AppUtils.getThemeAttrValue(this.context, R.attr.black));
        // Color and font are set on every call because a recycled row may be handed back.
        titleTv.applyFont();
        return row;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        final SoodDateBean date = dates.get(position);
        // With any other layout the closed view is returned inflated but empty.
        if (layoutRes == R.layout.row_spinner) {
            AnsarTextView titleTv = (AnsarTextView) row.findViewById(R.id.textView1);
            titleTv.setText(date.getTitle());
            titleTv.setTextColor(AppUtils.getThemeAttrValue(this.context, R.attr.black));
            titleTv.applyFont();
        }
        return row;
    }
}
