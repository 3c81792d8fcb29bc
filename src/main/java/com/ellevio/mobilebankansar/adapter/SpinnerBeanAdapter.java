/*
 * Shows spinner beans by their key, using one row layout for both the closed view and the
 * drop-down list and applying the app font after the text is set. Drop-down rows are always
 * filled, and the closed view is filled only with the spinner row layout. Neither method sets a
 * text color, so rows keep the layout's own.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.SpinnerBean;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class SpinnerBeanAdapter extends ArrayAdapter<SpinnerBean> {

    int layoutRes;
    Activity activity;
    List<SpinnerBean> spinnerItems = null;

    public SpinnerBeanAdapter(Activity activity, int layoutRes, List<SpinnerBean> items) {
        super(activity, layoutRes, items);
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.spinnerItems = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        SpinnerBean spinnerBean = spinnerItems.get(position);
        AnsarTextView textView = (AnsarTextView) row.findViewById(R.id.textView1);
        // Only the bean's key is displayed.
        textView.setText(spinnerBean.getKey());
        textView.applyFont();
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        SpinnerBean spinnerBean = spinnerItems.get(position);
        // Any other layout yields an inflated row with no text set.
        if (layoutRes == R.layout.row_spinner) {
            AnsarTextView textView = (AnsarTextView) row.findViewById(R.id.textView1);
            textView.setText(spinnerBean.getKey());
            textView.applyFont();
        }
        return row;
    }
}
