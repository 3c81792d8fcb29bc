/*
 * EditText that applies the theme's text colour, the sans typeface and a background that reflects
 * its state: unfocused, focused or error. Gaining focus switches to the focused background and
 * attaches a watcher. On any later text change, the watcher puts the focused background back, so
 * typing replaces the error look left by setError.
 */
package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.CustomTypefaceSpan;

public final class AnsarEditText extends AppCompatEditText {

    private Context context;
    /**
     * On every text change, this swaps whatever background is showing, including the error one,
     * for the focused background.
     */
    private TextWatcher focusWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setBackgroundResource(AppUtils.getThemeAttrResourceId(context, R.attr.edittext_focused_background));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public AnsarEditText(Context context) {
        super(context);
        initialize(context);
    }

    public AnsarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AnsarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void attachWatcher() {
        addTextChangedListener(focusWatcher);
    }

    private void initialize(Context context) {
        this.context = context;
        setTextColor(AppUtils.getThemeAttrValue(context, R.attr.gray5));
        setTypeface(AppUtils.getSansTypeface(context));
        setSoundEffectsEnabled(true);

        // The unfocused background is set first, then replaced by the focused one if the view
        // already holds focus during construction.
        int resourceIdentifier = R.attr.edittext_unfocused_background;
        setBackgroundResource(AppUtils.getThemeAttrResourceId(context, resourceIdentifier));

        if (hasFocus()) {
            attachWatcher();
            resourceIdentifier = R.attr.edittext_focused_background;
        }
        setBackgroundResource(AppUtils.getThemeAttrResourceId(context, resourceIdentifier));

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int resourceId;
                if (hasFocus) {
                    // The text watcher is attached only when focus is gained, so the error
                    // background set by setError stays until the focused field is edited.
                    attachWatcher();
                    resourceId = R.attr.edittext_focused_background;
                } else
                    resourceId = R.attr.edittext_unfocused_background;
                setBackgroundResource(AppUtils.getThemeAttrResourceId(context, resourceId));
            }
        });
    }

    public void setError(String error) {
        // The message is placed inside a red font tag and parsed as HTML, then the typeface span
        // is laid over its full length.
        SpannableString custom = new SpannableString(Html.fromHtml("<font color='red'>" + error + "</font>"));
        custom.setSpan(new CustomTypefaceSpan(false), 0, custom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        super.setError(custom);
        // requestFocus comes first because gaining focus runs the focus listener, which sets the
        // focused background; setting the error background afterwards keeps the error look on top.
        requestFocus();
        setBackgroundResource(AppUtils.getThemeAttrResourceId(context, R.attr.edittext_error_background));
    }
}
