/*
 * Shows plain strings in a spinner, filling both the drop-down rows and the closed view from the
 * same layout in the app font. Only the closed view also takes the theme's black text color.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class StringAdapter extends ArrayAdapter<String> {

    int layoutRes;
    Activity activity;
    List<String> strings = null;

    public StringAdapter(Activity activity, int resource, List<String> items) {
        super(activity, resource, items);
        this.layoutRes = resource;
        this.activity = activity;
        this.strings = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        String s = strings.get(position);
        AnsarTextView textView = (AnsarTextView) row.findViewById(R.id.textView1);
        // Concatenating with "" turns a null entry into the text "null" instead of passing null to
        // setText.
        textView.setText(s + "");
        textView.applyFont();
        return row;
    }

    /**
     * Unlike the other spinner adapters, this one fills the closed view whatever layout was
     * supplied, as long as that layout contains a textView1 view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        String s = strings.get(position);
        AnsarTextView textView = (AnsarTextView) row.findViewById(R.id.textView1);
        textView.setText(s + "");
        textView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
        textView.applyFont();
        return row;
    }
}
