/*
 * Builds a numeric input row from a layout: a hint label, an info line that starts hidden, and one
 * favorite-capable edit field. Every field is looked up in onFinishInflate, so each setter needs
 * that step to have run first. The edit field reports favorite picks back through onValueChanged,
 * and the current type filters which picks reach the field.
 */
package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ValueChangedListener;
import com.ellevio.mobilebankansar.utils.AppUtils;

/**
 * Numeric input row with a hint label, a hidden info line and one favorite-capable field. The
 * default type TYPE_BILL decides which favorite values this view accepts.
 */
public final class AnsarBillFavoriteEditTextView extends RelativeLayout implements ValueChangedListener
{
	private ImageView icon;
	private AnsarTextView hint;
	private AnsarTextView info;
	private AnsarFavoriteEditText editText;
	/**
	 * Must match the type sent with a favorite value for onValueChanged to apply it; it is also
	 * pushed to the edit field on inflate.
	 */
	private int type = AnsarFavoriteEditText.TYPE_BILL;
	/**
	 * Kept because onFinishInflate and getValue both resolve resources through it.
	 */
	private Context context;

	public AnsarBillFavoriteEditTextView(Context context)
	{
		super(context);
		this.context = context;
	}

	public AnsarBillFavoriteEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public AnsarBillFavoriteEditTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Sets the type to TYPE_NONE, so onValueChanged afterwards accepts only values sent with it.
	 */
	public void resetType()
	{
		type = AnsarFavoriteEditText.TYPE_NONE;
		editText.setType(type);
	}

	@Override
	public void onValueChanged(String string, int type)
	{
		// A value sent for another type, such as one for TYPE_CARD while this view is on
		// TYPE_BILL, is dropped without touching the field.
		if (this.type != type)
		{
			return;
		}
		setSelection(string);
	}

	public void disableFocus()
	{
		// The field stops taking focus, which keeps the keyboard away, but stays clickable so taps
		// still reach click handlers.
		editText.setFocusable(false);
		editText.setClickable(true);
	}

	public String getInfo()
	{
		return info.getText().toString();
	}

	public String getValue()
	{
		// An empty field shows the empty-field error on itself and returns "", so callers should
		// treat "" as invalid rather than as a value.
		if (editText.getText().toString().length() <= 0)
		{
			editText.setError(context.getString(R.string.error_empty));
			return "";
		}
		return editText.getText().toString();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated without a parent and attached by the addView at the end of this
		// method.
		View view = inflater.inflate(R.layout.custom_card_favorite_edittext_view, null, true);
		icon = (ImageView) view.findViewById(R.id.icon);
		hint = (AnsarTextView) view.findViewById(R.id.text);
		editText = (AnsarFavoriteEditText) view.findViewById(R.id.edittext0);

		editText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		editText.setFavoriteSelectionListener(this);
		editText.setType(type);

		info = (AnsarTextView) view.findViewById(R.id.info);
		// The info line starts hidden, and setInfo only changes its text, not its visibility.
		info.setVisibility(GONE);

		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		addView(view);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		editText.setEnabled(enabled);
	}

	public void setError(String string)
	{
		editText.setError(string);
	}

	public void setHint(String string)
	{
		hint.setText(string);
	}

	public void setIcon(int iconId)
	{
		icon.setImageResource(iconId);
	}

	public void setInfo(String string)
	{
		info.setText(string);
	}

	public void setInputType(int code)
	{
		// The number types (plain and password) are swapped for the phone ones and limited to plain digits
		if (code == InputType.TYPE_CLASS_NUMBER)
		{
			// TYPE_CLASS_NUMBER becomes the phone class; the key listener set at the end then
			// limits input to plain digits.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		else if (code == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD))
		{
			editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else
		{
			// Any other code is applied as given and keeps the field's existing key listener.
			editText.setInputType(code);
			return;
		}
		// getInstance(false, false) accepts no sign and no decimal point, only the characters 0 to
		// 9.
		editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
	}

	public void setMax(int length)
	{
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(length);
		// Replaces all filters on the field with this single length cap.
		editText.setFilters(filterArray);
	}

	public void setSelection(String string)
	{
		editText.setText(string);
	}

	public void setText(String string)
	{
		editText.setText(string);
	}

	public void setType(int type)
	{
		this.type = type;
		editText.setType(type);
	}
}
