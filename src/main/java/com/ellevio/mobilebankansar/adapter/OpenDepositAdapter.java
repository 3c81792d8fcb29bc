/*
 * Binds deposit-product entries to rows showing a title, a minimum amount, a stamp price and a
 * profit percentage. A ViewHolder stored in the row's tag caches the child view lookups, so
 * recycled rows skip findViewById. Only the text changes per item.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.OpenDepositBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class OpenDepositAdapter extends ArrayAdapter<OpenDepositBean> {

    Activity activity;
    int layoutId;
    List<OpenDepositBean> items = null;

    public OpenDepositAdapter(Activity activity, int layoutId, List<OpenDepositBean> items) {
        super(activity, layoutId, items);
        this.layoutId = layoutId;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        OpenDepositBean opendeposit = items.get(position);
        // The title color is set only when a row is first inflated, because it is the same for
        // every item and a recycled row keeps it.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
            AnsarTextView tvTitle = (AnsarTextView) convertView.findViewById(R.id.nav_drawer_list_row_title);
            AnsarTextView tvAmount = (AnsarTextView) convertView.findViewById(R.id.nav_drawer_list_row_amount);
            AnsarTextView tvStamp = (AnsarTextView) convertView.findViewById(R.id.stamp);
            AnsarTextView tvProfit = (AnsarTextView) convertView.findViewById(R.id.profit);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.nav_drawer_list_row_icon);
            tvTitle.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            viewHolder = new ViewHolder(tvTitle, tvAmount, ivIcon, tvStamp, tvProfit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(opendeposit.getTitle());
        // Both money lines combine a localized label, the number passed through
        // AppUtils.formatWithThousandsSeparator as a string, and the rial suffix; profit is shown
        // with a "%" sign and no grouping.
        viewHolder.amountView.setText(activity.getString(R.string.minimum_amount) + " "+AppUtils.formatWithThousandsSeparator(""+opendeposit.getMinimumAmount()) + " " + activity.getString(R.string.rial));
        viewHolder.stampView.setText(activity.getString(R.string.stamp_price) + " "+AppUtils.formatWithThousandsSeparator(""+opendeposit.getStampPrice()) + " " + activity.getString(R.string.rial));
        viewHolder.profitView.setText(activity.getString(R.string.profit) + " "+opendeposit.getProfit() + "%");

        return convertView;
    }

    /**
     * Holds the child views of one inflated row and is attached with setTag. This only works if
     * every convertView passed back came from this adapter's layout.
     */
    private static class ViewHolder {
        private AnsarTextView titleView;
        private AnsarTextView amountView;
        private ImageView iconView;
        private AnsarTextView stampView;
        private AnsarTextView profitView;

        public ViewHolder(AnsarTextView titleView, AnsarTextView amountView, ImageView iconView,
                          AnsarTextView stampView, AnsarTextView profitView) {
            this.titleView = titleView;
            this.amountView = amountView;
            this.iconView = iconView;
            this.stampView = stampView;
            this.profitView = profitView;
        }
    }


}
