/*
 * Renders one TransactionLogBean per row as a label taken from its type plus its value, adding a
 * bank logo for FRM or TO entries when AppUtils can name a bank from the value. The context must
 * be an Activity, because inflation casts it.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.TransactionLogType;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class TransactionLogDetailAdapter extends ArrayAdapter<TransactionLogBean> {
    private int layoutResId;
    private Context context;
    private List<TransactionLogBean> items = null;


    public TransactionLogDetailAdapter(Context context, int layoutResourceId, List<TransactionLogBean> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (convertView == null)
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        TransactionLogBean bean = items.get(position);

        // The names are crossed with the ids: text1 is bound to R.id.text2 and holds the label,
        // and text2 is bound to R.id.text1 and holds the value.
        AnsarTextView text1 = (AnsarTextView) view.findViewById(R.id.text2);
        AnsarTextView text2 = (AnsarTextView) view.findViewById(R.id.text1);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        // The logo is hidden first so that a recycled row never keeps the logo of an earlier FRM
        // or TO row.
        logo.setVisibility(View.GONE);

        text1.setText(bean.type.toString() + ":");
        text2.setText(bean.value);
        if (bean.type == TransactionLogType.FRM || bean.type == TransactionLogType.TO) {
            String bankName = AppUtils.getBankNameFromCard(bean.value);
            // A null bank name or a logo id of 0 leaves the logo hidden, so a card value whose
            // bank cannot be named shows text only.
            if (bankName != null && AppUtils.getBankLogo(bankName) != 0) {
                logo.setImageResource(AppUtils.getBankLogo(bankName));
                logo.setBackgroundResource(0);
                logo.setPadding(0, 0, 0, 0);
                logo.setVisibility(View.VISIBLE);
            }
        }
        text2.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        return view;
    }
}
