/*
 * Shows each TransactionLogBean as its type label followed by a colon in R.id.text2, with its
 * value in R.id.text1 colored in the theme's black. Rows are inflated through the context cast to
 * Activity, or reused from convertView.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class TransactionLogListAdapter extends ArrayAdapter<TransactionLogBean> {
    private int layoutResId;
    private Context context;
    private List<TransactionLogBean> items = null;

    public TransactionLogListAdapter(Context context, int layoutResourceId, List<TransactionLogBean> items) {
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

        AnsarTextView des = (AnsarTextView) view.findViewById(R.id.text2);
        AnsarTextView date = (AnsarTextView) view.findViewById(R.id.text1);
        ListView data_log = (ListView) view.findViewById(R.id.list_data);


        // Example: a bean whose type prints as T and whose value is V shows "T:" and "V".
        des.setText(bean.type.toString() + ":");
        date.setText(bean.value);
        // Only the value view gets the theme color; the label keeps the color from its layout.
        date.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        return view;
    }
}
