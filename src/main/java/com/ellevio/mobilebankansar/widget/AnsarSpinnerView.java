package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.NumberWordsFormatter;

/**
 * A labelled spinner: an icon and a title above the spinner, an underline and an info line
 * below. Its children are built here in code. Adapter, selection and listener are handed on to
 * the inner spinner.
 */
public final class AnsarSpinnerView extends LinearLayout {

    private ImageView iconView, lineView;
    private AnsarTextView titleView, infoView;
    private AppCompatSpinner spinner;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    /**
     * In amount mode the info line spells out the selected amount.
     */
    private boolean amountMode;

    public AnsarSpinnerView(Context context) {
        super(context);
        init();
    }

    public AnsarSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnsarSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the children once; called again it puts the view back to its first state: title
     * shown, info hidden and empty, no amount mode.
     */
    public void init() {
        if (spinner == null) {
            Context context = getContext();
            setOrientation(VERTICAL);
            int padding = dp(4);

            LinearLayout titleRow = new LinearLayout(context);
            titleRow.setOrientation(HORIZONTAL);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            iconView = new ImageView(context);
            titleRow.addView(iconView, new LayoutParams(dp(24), dp(24)));
            titleView = new AnsarTextView(context);
            titleView.setPadding(padding, 0, padding, 0);
            titleRow.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            spinner = new AppCompatSpinner(context);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (amountMode)
                        showAmountInWords(parent.getItemAtPosition(position));
                    if (itemSelectedListener != null)
                        itemSelectedListener.onItemSelected(parent, view, position, id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (itemSelectedListener != null)
                        itemSelectedListener.onNothingSelected(parent);
                }
            });
            addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            lineView = new ImageView(context);
            addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

            infoView = new AnsarTextView(context);
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            infoView.setPadding(padding, padding, padding, 0);
            addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            if (!isInEditMode()) {
                titleView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
                infoView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.gray5));
                lineView.setImageDrawable(new ColorDrawable(AppUtils.getThemeAttrValue(context, R.attr.gray3)));
            }
        }
        titleView.setVisibility(VISIBLE);
        infoView.setText("");
        infoView.setVisibility(GONE);
        amountMode = false;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Title in the bold app font, the underline in the highlight colour.
     */
    public void applyStyle() {
        if (isInEditMode())
            return;
        titleView.setTypeface(AppUtils.getBoldTypeface(getContext()));
        lineView.setImageDrawable(new ColorDrawable(AppUtils.getThemeAttrValue(getContext(), R.attr.yellow3)));
    }

    /**
     * A tap anywhere on the view, title and icon included, opens the list.
     */
    public void enableDropdown() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
    }

    /**
     * Keeps the info line's place shown even while it is empty.
     */
    public void enableInfo() {
        infoView.setVisibility(VISIBLE);
    }

    /**
     * The items are amounts: the info line spells out the selected one in words.
     */
    public void setAmountMode() {
        amountMode = true;
        infoView.setVisibility(VISIBLE);
        if (spinner.getSelectedItem() != null)
            showAmountInWords(spinner.getSelectedItem());
    }

    /**
     * The words are built off the main thread. An item without digits leaves the line empty.
     */
    private void showAmountInWords(Object item) {
        final String digits = item == null ? "" : AppUtils.extractDigits(item.toString());
        if (digits.length() == 0 || digits.length() > 18) {
            infoView.setText("");
            return;
        }
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final String words = NumberWordsFormatter.formatNumberWords(Long.parseLong(digits)) + " \u0631\u06cc\u0627\u0644";
                TaskRunner.runOnMainThread(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        infoView.setText(words);
                    }
                });
            }
        });
    }

    /**
     * Card and deposit numbers read left to right, also in a right-to-left screen.
     */
    public void setNumber() {
        spinner.setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public AppCompatSpinner getSpinner() {
        return spinner;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setIcon(int iconId) {
        iconView.setImageResource(iconId);
    }

    /**
     * Sets the info line; a non-empty text shows it.
     */
    public void setInfo(String info) {
        infoView.setText(info);
        if (info != null && info.length() > 0)
            infoView.setVisibility(VISIBLE);
    }

    /**
     * Sets the title above the spinner.
     */
    public void setText(String text) {
        titleView.setText(text);
    }

    public void setTextVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }
}
