/*
 * Lists loan suggestions from an array. Each row shows a count, an amount in rials, and a wages
 * button that opens a dialog with that suggestion's installment schedule. Two indexes set from
 * outside mark which rows carry the minimum-loan and maximum-loan captions, and every other row
 * gets an empty caption. When a suggestion has no installments, the dialog is dismissed and an
 * error message is shown in place of the schedule.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.RezvanSuggestionBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class RezvanSuggestionAdapter extends ArrayAdapter<RezvanSuggestionBean> {

    int layoutRes;
    Activity activity;
    RezvanSuggestionBean[] suggestions = null;
    /**
     * Both indexes start at 0 until their setters are called, so without those calls the first row
     * carries the minimum caption.
     */
    int maxIndex, minIndex;

    public RezvanSuggestionAdapter(Activity activity, int layoutRes, RezvanSuggestionBean[] items) {
        super(activity, layoutRes, items);
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.suggestions = items;
    }

    public void setMinIndex(int idx) {
        minIndex = idx;
    }

    public void setMaxIndex(int idx) {
        maxIndex = idx;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        // Items are read straight from the constructor's array, so position must be below its
        // length.
        final RezvanSuggestionBean suggestion = suggestions[position];

        if (layoutRes == R.layout.row_loan_rezvan) {
            AnsarTextView countTv = (AnsarTextView) row.findViewById(R.id.textView2);
            countTv.setText(suggestion.getCount());
            countTv.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            AnsarTextView amountTv = (AnsarTextView) row.findViewById(R.id.textView4);
            amountTv.setText(AppUtils.formatWithThousandsSeparator(AppUtils.extractDigits(suggestion.getAmount())) + " " + activity.getString(R.string.rial));
            amountTv.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            AnsarTextView wagesTv = (AnsarTextView) row.findViewById(R.id.wages);
            // The wages text takes the theme's white text color, while the other fields take
            // black.
            wagesTv.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.white_text));
            wagesTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_rezvan_installments, true);
                    ListView listview = dialog.findViewById(R.id.listview);
                    // A null installment list and an empty one are handled the same way.
                    if (suggestion.getRezvanLoanInstallmentBeans() == null || suggestion.getRezvanLoanInstallmentBeans().size() == 0) {
                        AppUtils.dismissDialog(activity);
                        AppUtils.showMessageRes(activity, R.string.error_no_rezvan_loan_installment, Toast.LENGTH_LONG);
                    } else {
                        listview.setAdapter(new RezvanInstallmentAdapter(activity, R.layout.row_loan_rezvan_installment, suggestion.getRezvanLoanInstallmentBeans()));
                    }
                }
            });

            AnsarTextView descTv = (AnsarTextView) row.findViewById(R.id.desc);
            // The caption starts empty so a recycled row never keeps another position's caption.
            // When both indexes equal the position, the minimum caption wins because it is tested
            // first.
            String text = "";
            if (position == minIndex)
                text = activity.getString(R.string.rezvan_min_loan);
            else if (position == maxIndex)
                text = activity.getString(R.string.rezvan_max_loan);
            descTv.setText(text);
        }
        return row;
    }
}
