package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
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
 * IBAN (shaba) field with a title: "IR" and 24 digits. An empty field offers the contacts' saved
 * IBANs. Uses the card favorite view's layout.
 */
public final class AnsarShabaFavoriteEditTextView extends RelativeLayout implements ValueChangedListener
{
	private static final String PREFIX = "IR";
	private ImageView icon;
	private AnsarTextView title;
	private AnsarFavoriteEditText editText;
	private Context context;
	private TextWatcher ibanWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable editable)
		{
			// Anything typed is kept as digits after the prefix; an emptied field stays empty.
			String digits = editable.toString().replaceAll("[^\\d]", "");
			String iban = digits.length() == 0 ? "" : PREFIX + digits;
			if (iban.equals(editable.toString()))
				return;
			editText.removeTextChangedListener(this);
			editText.setText(iban);
			Selection.setSelection(editText.getText(), iban.length());
			editText.addTextChangedListener(this);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};

	public AnsarShabaFavoriteEditTextView(Context context)
	{
		super(context);
		this.context = context;
	}

	public AnsarShabaFavoriteEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public AnsarShabaFavoriteEditTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		View view = LayoutInflater.from(context).inflate(R.layout.custom_card_favorite_edittext_view, null, true);
		icon = (ImageView) view.findViewById(R.id.icon);
		title = (AnsarTextView) view.findViewById(R.id.text);
		editText = (AnsarFavoriteEditText) view.findViewById(R.id.edittext0);
		view.findViewById(R.id.info).setVisibility(GONE);
		editText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		editText.setFavoriteSelectionListener(this);
		editText.setType(AnsarFavoriteEditText.TYPE_IBAN);
		editText.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(26) });
		editText.addTextChangedListener(ibanWatcher);
		addView(view);
	}

	@Override
	public void onValueChanged(String string, int type)
	{
		setSelection(string);
	}

	/**
	 * Offers the saved IBANs again, after resetType or a change of the contacts.
	 */
	public void refreshFavorites()
	{
		editText.setType(AnsarFavoriteEditText.TYPE_IBAN);
	}

	public void resetType()
	{
		editText.setType(AnsarFavoriteEditText.TYPE_NONE);
	}

	/**
	 * An empty field gets the error and "" is returned.
	 */
	public String getValue()
	{
		if (editText.getText().toString().length() <= 0)
		{
			editText.setError(context.getString(R.string.error_empty));
			return "";
		}
		return editText.getText().toString();
	}

	public void setError(String string)
	{
		editText.setError(string);
	}

	public void setIcon(int iconId)
	{
		icon.setImageResource(iconId);
	}

	public void setSelection(String string)
	{
		editText.setText(string);
	}

	/**
	 * Sets the title label. Use setSelection for the field.
	 */
	public void setText(String string)
	{
		title.setText(string);
	}
}
