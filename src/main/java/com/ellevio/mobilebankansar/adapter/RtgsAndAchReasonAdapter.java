/*
 * Supplies rows of reason beans for a spinner, using the same layout for the closed view and for
 * the drop-down list. Each row shows the reason's title in the app font. Only the closed view also
 * takes the theme's black text color; drop-down rows keep the layout's own color.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class RtgsAndAchReasonAdapter extends ArrayAdapter<RtgsAndAchReasonBean> {

    int layoutRes;
    /**
     * This must be an Activity, because both view methods cast it to get a layout inflater; any
     * other context throws ClassCastException on the first inflate.
     */
    Context context;
    List<RtgsAndAchReasonBean> reasons = null;

    public RtgsAndAchReasonAdapter(Context context, int layoutRes, List<RtgsAndAchReasonBean> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.reasons = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        RtgsAndAchReasonBean reason = reasons.get(position);
        AnsarTextView titleTv = (AnsarTextView) row.findViewById(R.id.textView1);
        titleTv.setText(reason.getTitle());
        // applyFont runs after the text is set, on every bind, including recycled rows.
        titleTv.applyFont();
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        RtgsAndAchReasonBean reason = reasons.get(position);
        AnsarTextView titleTv = (AnsarTextView) row.findViewById(R.id.textView1);
        titleTv.setText(reason.getTitle());
        titleTv.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        titleTv.applyFont();
        return row;
    }
}
