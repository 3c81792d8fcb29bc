/*
 * Builds a deposit number input from a layout with a title and four favorite-capable fields,
 * capped at 4, 3, 8 and 3 characters. A watcher on each field moves focus to the next field when
 * the current one is full, and back to the end of the previous field when it is emptied. getValue
 * joins the four parts with a "-" separator, and setSelection splits a value on that separator to
 * fill the fields again. Each field reports favorite picks to onValueChanged, which applies only
 * values sent with the current type.
 */
package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ValueChangedListener;
import com.ellevio.mobilebankansar.utils.AppUtils;

public final class AnsarDepositFavoriteEditTextView extends RelativeLayout
		implements ValueChangedListener
{
	private ImageView icon;
	private AnsarTextView title;
	private AnsarFavoriteEditText firstPart;
	private AnsarFavoriteEditText secondPart;
	private AnsarFavoriteEditText thirdPart;
	private AnsarFavoriteEditText fourthPart;

	/**
	 * Used both to join parts in getValue and, as a regular expression, to split in setSelection,
	 * so it has to stay a character with no special regex meaning.
	 */
	private String separator = "-";

	private int type = AnsarFavoriteEditText.TYPE_DEPOSIT;

	private Context context;

	public AnsarDepositFavoriteEditTextView(Context context)
	{
		super(context);
		this.context = context;
	}

	public AnsarDepositFavoriteEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public AnsarDepositFavoriteEditTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void resetType()
	{
		// Sends the stored type to all four fields again.
		firstPart.setType(type);
		secondPart.setType(type);
		thirdPart.setType(type);
		fourthPart.setType(type);
	}

	@Override
	public void onValueChanged(String string, int type)
	{
		if (this.type != type)
		{
			return;
		}
		setSelection(string);
	}

	public String getValue()
	{
		// Fields are checked in order, and only the first empty one gets the error; for example,
		// if the second and fourth are empty, only the second is marked.
		if (firstPart.getText().toString().length() <= 0)
		{
			firstPart.setError(context.getString(R.string.error_empty));
			return "";
		}
		else if (secondPart.getText().toString().length() <= 0)
		{
			secondPart.setError(context.getString(R.string.error_empty));
			return "";
		}
		else if (thirdPart.getText().toString().length() <= 0)
		{
			thirdPart.setError(context.getString(R.string.error_empty));
			return "";
		}
		else if (fourthPart.getText().toString().length() <= 0)
		{
			fourthPart.setError(context.getString(R.string.error_empty));
			return "";
		}

		// With parts 1234, 567, 12345678 and 123 this returns "1234-567-12345678-123".
		return firstPart.getText().toString() +
				separator +
				secondPart.getText().toString() +
				separator +
				thirdPart.getText().toString() +
				separator +
				fourthPart.getText().toString();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.custom_deposit_favorite_edittext_view, null, true);
		icon = (ImageView) view.findViewById(R.id.icon);
		title = (AnsarTextView) view.findViewById(R.id.text);
		firstPart = (AnsarFavoriteEditText) view.findViewById(R.id.edittext0);
		secondPart = (AnsarFavoriteEditText) view.findViewById(R.id.edittext1);
		thirdPart = (AnsarFavoriteEditText) view.findViewById(R.id.edittext2);
		fourthPart = (AnsarFavoriteEditText) view.findViewById(R.id.edittext3);

		// These caps set the full length at which each watcher below moves focus on.
		firstPart.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		secondPart.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
		thirdPart.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		fourthPart.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

		firstPart.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		secondPart.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		thirdPart.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		fourthPart.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

		firstPart.setFavoriteSelectionListener(this);
		secondPart.setFavoriteSelectionListener(this);
		thirdPart.setFavoriteSelectionListener(this);
		fourthPart.setFavoriteSelectionListener(this);

		firstPart.setType(type);
		secondPart.setType(type);
		thirdPart.setType(type);
		fourthPart.setType(type);

		firstPart.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// The first field only moves forward, since there is no field before it.
				if (editable.length() >= 4)
					secondPart.requestFocus();
			}
		});
		secondPart.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if (editable.length() >= 3)
					thirdPart.requestFocus();
				// Emptying a middle field sends focus back and puts the cursor after the previous
				// field's last character, so backspace continues there.
				if (editable.length() <= 0)
				{
					firstPart.requestFocus();
					firstPart.setSelection(firstPart.getText().length());
				}
			}
		});
		thirdPart.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if (editable.length() >= 8)
					fourthPart.requestFocus();
				if (editable.length() <= 0)
				{
					secondPart.requestFocus();
					secondPart.setSelection(secondPart.getText().length());
				}
			}
		});
		fourthPart.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// The last field only moves back, since there is no field after it.
				if (editable.length() <= 0)
				{
					thirdPart.requestFocus();
					thirdPart.setSelection(thirdPart.getText().length());
				}
			}
		});

		addView(view);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		firstPart.setEnabled(enabled);
		secondPart.setEnabled(enabled);
		thirdPart.setEnabled(enabled);
		fourthPart.setEnabled(enabled);
	}

	public void setError(String error)
	{
		// Errors from outside are always shown on the fourth field, whichever part is at fault.
		fourthPart.setError(error);
	}

	public void setIcon(int iconId)
	{
		icon.setImageResource(iconId);
	}

	public void setSelection(String string)
	{
		// Only a value that splits into exactly four pieces is applied; "1-2-3" gives three and is
		// ignored, and so is "1-2-3-", since split drops trailing empty pieces.
		String[] array = string.split(separator);
		if (array.length == 4)
		{
			// Setting text here fires the watchers, so focus moves as the fields fill.
			firstPart.setText(array[0]);
			secondPart.setText(array[1]);
			thirdPart.setText(array[2]);
			fourthPart.setText(array[3]);
		}
	}

	public void setText(String string)
	{
		// Sets the title label, not any of the number fields.
		title.setText(string);
	}
}
