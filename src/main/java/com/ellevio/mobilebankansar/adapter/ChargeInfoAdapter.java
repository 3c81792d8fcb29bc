/*
 * Lists ChargeInfoBean items, each row showing the first slash-separated part of the name and the
 * price with thousands separators followed by the rial string resource. Rows are inflated through
 * the Activity's inflater, so the context passed in must be an Activity.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.ChargeInfoBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class ChargeInfoAdapter extends ArrayAdapter<ChargeInfoBean> {


    List<ChargeInfoBean> items = null;
    int layoutId;
    Context context = null;

    public ChargeInfoAdapter(Context context, int textViewResourceId, List<ChargeInfoBean> items) {
        super(context, textViewResourceId, items);
        this.layoutId = textViewResourceId;
        this.context = context;
        this.items = items;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
        }

        ChargeInfoBean item = items.get(position);
        AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.textView1);
        String splits[] = item.getName().split("/");
        // Splitting "X/Y" gives X, and a name with no slash is shown whole. A name made only of
        // slashes, such as "/", splits to an empty array, so the full name is shown instead.
        tv.setText(splits == null || splits.length == 0 ? item.getName() : splits[0]);
        tv.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        tv = (AnsarTextView) convertView.findViewById(R.id.textView3);
        // Concatenation with an empty string turns the price into text before AppUtils inserts the
        // separators.
        String price = item.getPrice() + "";
        price = AppUtils.formatWithThousandsSeparator(price);
        tv.setText(price + " " + context.getString(R.string.rial));

        return convertView;
    }


}
