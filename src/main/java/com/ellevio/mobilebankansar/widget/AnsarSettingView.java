package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;

/**
 * A settings row: an icon and a title, the whole row clickable. Its children are built here.
 */
public class AnsarSettingView extends LinearLayout {

    private ImageView iconView;
    private AnsarTextView titleView;

    public AnsarSettingView(Context context) {
        super(context);
        init(context);
    }

    public AnsarSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnsarSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(padding * 3, padding * 3));
        titleView = new AnsarTextView(context);
        titleView.setPadding(padding, 0, padding, 0);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (!isInEditMode())
            titleView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
