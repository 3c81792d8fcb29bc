package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ValueChangedListener;
import com.ellevio.mobilebankansar.utils.AppUtils;

/**
 * Mobile number field with an icon and a second hint line below it. With favorites enabled an
 * empty field offers the contacts' saved mobile numbers. Its children are built here.
 */
public final class AnsarMobileFavoriteEditTextView extends LinearLayout implements ValueChangedListener {

    private ImageView iconView;
    private AnsarFavoriteEditText editText;
    private AnsarTextView infoView;

    public AnsarMobileFavoriteEditTextView(Context context) {
        super(context);
        init(context);
    }

    public AnsarMobileFavoriteEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnsarMobileFavoriteEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        row.addView(iconView, new LayoutParams(size, size));
        editText = new AnsarFavoriteEditText(context);
        editText.setGravity(Gravity.LEFT);
        editText.setFavoriteSelectionListener(this);
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoView = new AnsarTextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        infoView.setVisibility(GONE);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (!isInEditMode()) {
            editText.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            infoView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.gray5));
        }
    }

    @Override
    public void onValueChanged(String value, int type) {
        setText(value);
        moveCursorToEnd();
    }

    /**
     * An empty field offers the saved mobile numbers.
     */
    public void enableFavorites() {
        editText.setType(AnsarFavoriteEditText.TYPE_MOBILE);
    }

    /**
     * Offers no saved numbers.
     */
    public void resetType() {
        editText.setType(AnsarFavoriteEditText.TYPE_NONE);
    }

    public void enableInfo() {
        infoView.setVisibility(VISIBLE);
    }

    /**
     * The number with Persian digits read as Latin ones.
     */
    public String getText() {
        return AppUtils.persianToEnglishDigits(editText.getText().toString());
    }

    public void moveCursorToEnd() {
        editText.setSelection(editText.getText().length());
    }

    public void setError(String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * The line below the field, e.g. the number's expected form.
     */
    public void setInfo(String hint) {
        infoView.setText(hint);
        infoView.setVisibility(VISIBLE);
    }

    public void setIcon(int iconId) {
        iconView.setImageResource(iconId);
    }

    /**
     * A number type takes digits only.
     */
    public void setInputType(int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        } else {
            editText.setInputType(inputType);
        }
    }

    public void setMax(int max) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
