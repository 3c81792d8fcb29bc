package com.ellevio.mobilebankansar.widget.calendar.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.mobilebankansar.utils.AppUtils;

/**
 * Numbers from minValue to maxValue in the app font; the item at index current is bold.
 */
public class NumberWheelAdapter extends NumericWheelAdapter {

    private final int current;

    public NumberWheelAdapter(Context context, int minValue, int maxValue, int current) {
        super(context, minValue, maxValue);
        this.current = current;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        if (view != null)
            ((TextView) view).setTypeface(index == current ? AppUtils.getBoldTypeface(context) : AppUtils.getSansTypeface(context));
        return view;
    }
}
