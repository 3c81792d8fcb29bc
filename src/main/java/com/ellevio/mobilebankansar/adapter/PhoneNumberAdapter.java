/*
 * Shows each string from a list as themed black text in one row of the caller's layout.
 * BranchAdapter uses it to list the parts of a split telephone number.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class PhoneNumberAdapter extends ArrayAdapter<String> {

    int layoutId;
    Context context;
    List<String> items = null;

    public PhoneNumberAdapter(Context context, int layoutId, List<String> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // The inflater is taken by casting the context to Activity, so a context that is not an
        // Activity throws ClassCastException here.
        if (null == convertView)
            view = ((Activity)context).getLayoutInflater().inflate(layoutId, parent, false);
        else
            view = convertView;

        AnsarTextView text = (AnsarTextView)view.findViewById(R.id.textView1);
        text.setText(items.get(position));
        text.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        return view;
    }
}
