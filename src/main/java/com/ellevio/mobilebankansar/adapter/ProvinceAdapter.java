/*
 * Supplies province names to a spinner, binding the name in black for both the closed spinner view
 * and its dropdown rows. Text is set only when the row layout is row_spinner, so any other layout
 * is inflated but left blank. The first position is reported as disabled, so it cannot be chosen
 * from the dropdown.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.ProvinceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Adapter for displaying provinces in a spinner or dropdown.
 */
public final class ProvinceAdapter extends ArrayAdapter<ProvinceBean> {
    /** List of provinces */
    List<ProvinceBean> items = null;
    /** Context for themed views */
    Context context;
    /** Layout resource ID for each item */
    int rowLayout;

    /**
     * Constructor for ProvinceAdapter.
     *
     * @param context The context
     * @param rowLayout The layout resource for each row
     * @param items List of provinces
     */
    public ProvinceAdapter(Context context, int rowLayout, List<ProvinceBean> items) {
        // ArrayAdapter holds the same list, so its item count matches the indexes read from items.
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
        this.context = context;
        this.items = items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Views are inflated through the Activity's inflater, so the context passed in must be an
        // Activity or this cast throws ClassCastException.
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(rowLayout, parent, false);
        }

        final ProvinceBean item = items.get(position);

        // The dropdown row binds exactly like getView, because the spinner uses both methods for
        // the same data.
        if (rowLayout == R.layout.row_spinner) {
            AnsarTextView textView1 = (AnsarTextView) view.findViewById(R.id.textView1);
            textView1.setText(item.getName());
            textView1.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            textView1.refresh();
        }
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The collapsed spinner view is inflated and bound the same way as a dropdown row.
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(rowLayout, parent, false);
        }

        final ProvinceBean item = items.get(position);

        if (rowLayout == R.layout.row_spinner) {
            AnsarTextView textView1 = (AnsarTextView) view.findViewById(R.id.textView1);
            textView1.setText(item.getName());
            textView1.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            textView1.refresh();
        }
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(int position) {
        // Only position 0 returns false. Every other position is enabled and can be picked.
        return position != 0;
    }
}
