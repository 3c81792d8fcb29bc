/*
 * Binds a list of deposit beans to list rows, reusing the row view it is handed when there is one.
 * Each row shows the deposit number, the title, and the balance followed by the rial unit. Rows
 * are filled only when the adapter was built with the deposit row layout.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.RezvanDepositBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class DepositAdapter extends ArrayAdapter<RezvanDepositBean> {

    int layoutRes;
    Activity activity;
    List<RezvanDepositBean> deposits = null;

    public DepositAdapter(Activity activity, int layoutRes, List<RezvanDepositBean> items) {
        super(activity, layoutRes, items);
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.deposits = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        RezvanDepositBean deposit = deposits.get(position);

        // With any other layout the row comes back inflated but unfilled, so a recycled row keeps
        // whatever text it last showed.
        if (layoutRes == R.layout.row_deposit) {
            AnsarTextView depoTv = (AnsarTextView) row.findViewById(R.id.textView1);
            depoTv.setText(deposit.getDepoNumber());
            depoTv.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

            AnsarTextView titleTv = (AnsarTextView) row.findViewById(R.id.textView3);
            titleTv.setText(deposit.getTitle());

            AnsarTextView valueTv = (AnsarTextView) row.findViewById(R.id.textView2);
            // The balance is concatenated exactly as the bean returns it, with no digit grouping;
            // a balance of 1500000 reads "1500000" followed by a space and the rial string.
            valueTv.setText(deposit.getBalance() + " " + activity.getString(R.string.rial));
        }
        return row;
    }
}
