/*
 * Builds a card number field from a layout, with a title, a bank info line that starts hidden, and
 * one favorite-capable edit field. A text watcher strips each edit down to digits, regroups them
 * with AppUtils.groupIntoFives and moves the cursor to the end. Once showInfo has run, a full
 * 16-digit number is checked with the Luhn test and the bank name is filled in. Favorite picks
 * come back through onValueChanged, which applies only values sent with the current type.
 */
package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ValueChangedListener;
import com.ellevio.mobilebankansar.utils.AppUtils;

/**
 * Card number field with a title and a bank info line. The default type TYPE_CARD decides which
 * favorite values it accepts.
 */
public final class AnsarCardFavoriteEditTextView extends RelativeLayout implements ValueChangedListener
{
	private ImageView icon;
	private AnsarTextView info;
	private AnsarTextView title;
	private AnsarFavoriteEditText editText;
	private int type = AnsarFavoriteEditText.TYPE_CARD;
	private Context context;
	/**
	 * Set only by showInfo; until then the watcher formats digits but skips validation and bank
	 * lookup.
	 */
	private boolean bankInfoEnabled;
	private TextWatcher cardNumberWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable editable)
		{
			String cardNumber = editable.toString().replaceAll(" ", "");
			// Removes everything that is not a digit, including any separators the grouping added
			// earlier.
			cardNumber = cardNumber.replaceAll("[^\\d]", "");
			// Drops only the last digit once, so 17 digits become 16, and 18 pasted digits still
			// leave 17.
			if (cardNumber.length() >= 17)
				cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
			if (bankInfoEnabled)
			{
				// Checks run only at exactly 16 digits; shorter input leaves the error and the
				// info line as they were.
				if (cardNumber.length() == 16)
				{
					if (!AppUtils.isValidLuhn(cardNumber))
					{
						setError(context.getString(R.string.error_invalid_card_number));
						setInfo("");
					}
					else
					{
						String bank = AppUtils.getBankNameFromCard(cardNumber);
						// When the card prefix maps to no bank, the info line is cleared rather
						// than left showing an older name.
						if (bank != null)
							setInfo("بانک " + bank);
						else
							setInfo("");
					}
				}
			}
			String formattedNumber = AppUtils.groupIntoFives(cardNumber);
			// The watcher is detached while the formatted text is written back, so its own setText
			// does not run the watcher again; it is attached again afterwards.
			removeWatcher();
			editText.setText(formattedNumber);
			editText.setTextKeepState(formattedNumber);
			// Puts the cursor after the last character, so typing always continues at the end of
			// the grouped number.
			Selection.setSelection(editText.getText(), formattedNumber.length());
			addWatcher();
		}

		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{
		}

		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{
		}
	};

	public AnsarCardFavoriteEditTextView(Context context)
	{
		super(context);
		this.context = context;
	}

	public AnsarCardFavoriteEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public AnsarCardFavoriteEditTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void addWatcher()
	{
		editText.addTextChangedListener(cardNumberWatcher);
	}

	private void removeWatcher()
	{
		editText.removeTextChangedListener(cardNumberWatcher);
	}

	public void resetType()
	{
		type = AnsarFavoriteEditText.TYPE_NONE;
		editText.setType(type);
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

	public void clearText()
	{
		editText.setText("");
	}

	public void showInfo()
	{
		bankInfoEnabled = true;
		info.setVisibility(VISIBLE);
	}

	/**
	 * Re-sends the current type, which is TYPE_NONE after resetType.
	 */
	public void restoreType()
	{
		editText.setType(this.type);
	}

	public String getInfo()
	{
		return info.getText().toString();
	}

	public String getValue()
	{
		// An empty field shows the empty-field error and returns ""; a filled one returns the
		// grouped text, separators included.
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
		View view = inflater.inflate(R.layout.custom_card_favorite_edittext_view, null, true);
		bankInfoEnabled = false;
		icon = (ImageView) view.findViewById(R.id.icon);
		title = (AnsarTextView) view.findViewById(R.id.text);
		editText = (AnsarFavoriteEditText) view.findViewById(R.id.edittext0);

		editText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		editText.setFavoriteSelectionListener(this);
		editText.setType(type);

		// Caps the field at 19 characters, counting the separators added by the grouping.
		editText.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(19) });
		info = (AnsarTextView) view.findViewById(R.id.info);
		info.setVisibility(GONE);
		// The watcher is attached before the input type is set, so formatting is in place for the
		// first edit.
		addWatcher();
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

	public void setIcon(int iconId)
	{
		icon.setImageResource(iconId);
	}

	public void setInfo(String string)
	{
		info.setText(string);
	}

	public void setSelection(String string)
	{
		// Text set here also passes through the watcher, so a favorite value is regrouped and
		// checked like typed input.
		editText.setText(string);
	}

	public void setText(String string)
	{
		// Sets the title label, not the card number field.
		title.setText(string);
	}

	public void setType(int type)
	{
		this.type = type;
		editText.setType(type);
	}
}
