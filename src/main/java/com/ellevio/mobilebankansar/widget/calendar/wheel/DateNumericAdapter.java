/*
 * Supplies the numbered items of the dialog's year wheel and styles each label with the
 * application typeface at size 18. getItem records the index being built, so configureTextView can
 * compare it with currentValue, the index passed in as current.
 */
package com.ellevio.mobilebankansar.widget.calendar.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;

public class DateNumericAdapter extends NumericWheelAdapter {
	// Index of current item
	int currentItem;
	// Index of item to be highlighted
	int currentValue;
	private Context context;
	private int minValue;
	private int maxValue;
	Typeface tf;

	/**
	 * Constructor
	 */
	public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
		super(context, minValue, maxValue);
		// In the dialog this is NoOfYear, the index of today's year.
		this.currentValue = current;
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		tf = HamrahBankAnsarApplication.getInstance().getTypeface();
		if (currentItem == currentValue) {
			view.setTextColor( context.getResources().getColor(R.color.color4));
		}else {
			view.setTextColor(context.getResources().getColor(R.color.color4));
		}
		view.setTypeface(tf);
		view.setTextSize(18);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		currentItem = index;
		return super.getItem(index, convertView, parent);
	}

	@Override
	public int getItemsCount() {
		// Counts both ends of the range: 1 to 5 gives 5-1+1 = 5 items, and the dialog's range of
		// plus or minus 40 gives 81.
		return maxValue-minValue+1;
	}
}
