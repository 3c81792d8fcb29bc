package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ellevio.mobilebankansar.utils.AppUtils;

/**
 * Text view in the app's fonts: sans.ttf, or sans_bold.ttf when the view is bold. Nothing is
 * loaded in the layout editor, which has no assets.
 */
public class AnsarTextView extends AppCompatTextView {

    /**
     * Shown by setTextWithDefaultValue when the server sends no value.
     */
    private static final String DEFAULT_VALUE = "-";

    public AnsarTextView(Context context) {
        super(context);
        applyStyle();
    }

    public AnsarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public AnsarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    /**
     * Sets the regular font whatever the style was.
     */
    public void applyFont() {
        if (isInEditMode())
            return;
        setTypeface(AppUtils.getSansTypeface(getContext()));
    }

    /**
     * Sets the app font that matches the current style, so a bold view keeps its weight.
     */
    public void applyStyle() {
        if (isInEditMode())
            return;
        Typeface current = getTypeface();
        boolean bold = current != null && current.isBold();
        setTypeface(bold ? AppUtils.getBoldTypeface(getContext()) : AppUtils.getSansTypeface(getContext()));
    }

    /**
     * The list adapters' name for applyStyle.
     */
    public void applyTypeface() {
        applyStyle();
    }

    /**
     * For recycled rows: the font is set again and the view measured anew for its new text.
     */
    public void refresh() {
        applyStyle();
        requestLayout();
        invalidate();
    }

    /**
     * A null, empty or "null" value shows as "-".
     */
    public void setTextWithDefaultValue(String value) {
        if (value == null || value.trim().length() == 0 || value.trim().equals("null"))
            setText(DEFAULT_VALUE);
        else
            setText(value);
    }
}
