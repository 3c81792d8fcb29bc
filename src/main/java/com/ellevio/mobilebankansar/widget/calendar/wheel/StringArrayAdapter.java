package com.ellevio.mobilebankansar.widget.calendar.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;

/**
 * String array adapter
 */
public class StringArrayAdapter extends ArrayWheelAdapter<String> {
	// Index of current item
	int currentItem;
	// Index of item to be highlighted
	int currentValue;
	Typeface tf;


	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
     * @param current the index of the item to be highlighted
	 */
	public StringArrayAdapter(Context context, String[] items, int current) {
		super(context, items);
		// current is an index into items; a value outside 0 to length-1 never matches.
		this.currentValue = current;

	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		// The typeface is read from the application instance on every configure.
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
		// Stored before delegating, so it holds the index being built while super.getItem runs.
		currentItem = index;
		return super.getItem(index, convertView, parent);
	}
}
