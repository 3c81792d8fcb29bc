/*
 * Feeds CityBean names into a spinner. getView and getDropDownView both reuse or inflate the row
 * and, only when the layout is row_spinner, write the city's getName() into textView1 in the
 * theme's black colour; with any other layout the row is returned unfilled. isEnabled rejects
 * position 0, so the first entry can be shown but not picked.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.CityBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Provides city information.
 */
public final class CityAdapter extends ArrayAdapter<CityBean> {

    int layoutResId;
    Context context;
    List<CityBean> cities = null;

    public CityAdapter(Context context, int layoutResId,
                       List<CityBean> cities) {
        super(context, layoutResId, cities);
        this.layoutResId = layoutResId;
        this.context = context;
        this.cities = cities;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // context must be an Activity for this cast to reach the inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
        }

        // The record is read before the layout check, so position must be valid for the list even
        // when nothing is written into the row.
        CityBean cityRoom = cities.get(position);

        if (this.layoutResId == R.layout.row_spinner) {
            AnsarTextView textView1 = (AnsarTextView) row.findViewById(R.id.textView1);
            textView1.setText(cityRoom.getName());
            textView1.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            textView1.applyStyle();
        }

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
        }

        CityBean cityRoom = cities.get(position);

        if (this.layoutResId == R.layout.row_spinner) {
            AnsarTextView textView1 = (AnsarTextView) row.findViewById(R.id.textView1);
            textView1.setText(cityRoom.getName());
            textView1.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            textView1.applyStyle();
        }

        return row;
    }

    /**
     * With n cities, position 0 returns false and positions 1 to n-1 return true.
     */
    @Override
    public boolean isEnabled(int position) {
        if(position == 0) {
            // Disable the first item from Spinner
            return false;
        }
        else {
            return true;
        }

    }
}
