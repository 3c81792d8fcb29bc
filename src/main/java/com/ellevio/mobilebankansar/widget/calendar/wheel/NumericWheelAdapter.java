package com.ellevio.mobilebankansar.widget.calendar.wheel;

import android.content.Context;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue, both included: item i shows
 * minValue + i.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, numbers(minValue, maxValue));
    }

    private static String[] numbers(int minValue, int maxValue) {
        String[] values = new String[Math.max(0, maxValue - minValue + 1)];
        for (int i = 0; i < values.length; i++)
            values[i] = String.valueOf(minValue + i);
        return values;
    }
}
