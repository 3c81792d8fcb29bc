package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A car plate in the plate font (btraffic.ttf): two digits, the letter, three digits and the
 * two-digit region code.
 */
public class AnsarPlateTextView extends AnsarTextView {

    private static final Pattern PLATE = Pattern.compile("^(\\d{2})(\\D+)(\\d{3})(\\d{2})$");

    public AnsarPlateTextView(Context context) {
        super(context);
    }

    public AnsarPlateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnsarPlateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyStyle() {
        if (!isInEditMode())
            setTypeface(AppUtils.getTrafficTypeface(getContext()));
    }

    /**
     * Separators and spaces in the plate are dropped; "12ب345-67" shows as "12 ب 345 | 67". A
     * plate of another form is shown as given.
     */
    public void setData(String plate) {
        setText(formatPlate(plate));
    }

    static String formatPlate(String plate) {
        if (plate == null)
            return "";
        Matcher matcher = PLATE.matcher(plate.replaceAll("[\\s\\-_|/]", ""));
        if (!matcher.matches())
            return plate;
        return matcher.group(1) + " " + matcher.group(2) + " " + matcher.group(3) + " | " + matcher.group(4);
    }
}
