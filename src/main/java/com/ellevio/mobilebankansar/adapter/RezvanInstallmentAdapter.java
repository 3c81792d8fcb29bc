/*
 * Fills the rows of a loan installment schedule with each installment's payment number, principal
 * amount and interest amount. The amounts get thousands separators and the rial unit. The
 * suggestion adapter's installment dialog creates this adapter with the installment row layout,
 * and rows are filled only for that layout.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.RezvanLoanInstallmentBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class RezvanInstallmentAdapter extends ArrayAdapter<RezvanLoanInstallmentBean> {

    int layoutRes;
    Activity activity;
    List<RezvanLoanInstallmentBean> installments = null;

    public RezvanInstallmentAdapter(Activity activity, int layoutRes, List<RezvanLoanInstallmentBean> items) {
        super(activity, layoutRes, items);
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.installments = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        RezvanLoanInstallmentBean installment = installments.get(position);

        // Any other layout is returned inflated but left unfilled.
        if (layoutRes == R.layout.row_loan_rezvan_installment) {

            AnsarTextView ghestTv = (AnsarTextView) row.findViewById(R.id.ghest);
            // Each amount goes through AppUtils.extractDigits first and
            // formatWithThousandsSeparator second, and then a space and the rial string are
            // appended.
            ghestTv.setText(AppUtils.formatWithThousandsSeparator(AppUtils.extractDigits(installment.getPrincipalPaymentAmount())) + " " + activity.getString(R.string.rial));
            // The color is read from the theme's black attribute on every bind, so recycled rows
            // also get it.
            ghestTv.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            AnsarTextView idTv = (AnsarTextView) row.findViewById(R.id.id);
            idTv.setText(installment.getPayNumber());
            idTv.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            AnsarTextView karmozdTv = (AnsarTextView) row.findViewById(R.id.karmozd);
            karmozdTv.setText(AppUtils.formatWithThousandsSeparator(AppUtils.extractDigits(installment.getInterestPaymentAmount())) + " " + activity.getString(R.string.rial));
            karmozdTv.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
        }
        return row;
    }
}
