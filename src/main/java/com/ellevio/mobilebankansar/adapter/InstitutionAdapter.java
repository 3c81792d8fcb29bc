/*
 * Adapts a list of InstitutionBean for a spinner, showing each title in the textView1 view of the
 * given layout. The closed view and the drop-down rows share the same layout and binding. The one
 * difference is that the closed view also applies the theme's black text color. Both methods reuse
 * convertView when one is passed, and otherwise inflate through the Activity's inflater.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.InstitutionBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class InstitutionAdapter extends ArrayAdapter<InstitutionBean> {


    Context context ;
    int layoutId ;
    List<InstitutionBean> institutions = null;

    /**
     * The context must be an Activity, because both view methods cast it to get a layout inflater.
     */
    public InstitutionAdapter(Context context, int resource, List<InstitutionBean> items) {
        super(context, resource, items);
        this.layoutId=resource;
        this.context=context;
        this.institutions=items;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = ((Activity)context).getLayoutInflater().inflate(layoutId, parent, false);
        }

        // The row is read from the adapter's own list field by position, so position must be
        // within that list's size.
        InstitutionBean item = institutions.get(position);

        AnsarTextView textView = (AnsarTextView)row.findViewById(R.id.textView1);

        textView.setText(item.getTitle());
        textView.refresh();
        return row;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
        }

        InstitutionBean item = institutions.get(position);

        AnsarTextView textView = (AnsarTextView) row.findViewById(R.id.textView1);
        textView.setText(item.getTitle());
        // The color is resolved from the current theme on each call, so the closed spinner text
        // follows the theme while drop-down rows keep the layout's own color.
        textView.setTextColor(AppUtils.getThemeAttrValue(context,R.attr.black));
        textView.refresh();
        return row;
    }

}
