/*
 * Shows ChangeLogBean items in a list where title beans and ordinary beans use different row
 * layouts. getItemViewType marks title beans as type 1 and the rest as type 0, and
 * getViewTypeCount reports both types. Because of this the list only hands getView a recycled row
 * of the matching type. getView inflates the title layout or the item layout to match, and writes
 * the bean's description into whichever of the two text views that layout contains.
 */
package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.ChangeLogBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class ChangeLogAdapter extends ArrayAdapter<ChangeLogBean> {


    int titleLayoutId = 0;
    int layoutId;
    Context context = null;


    List<ChangeLogBean> items = null;

    public ChangeLogAdapter(Context context, int textViewResourceId, int titleResource, List<ChangeLogBean> items) {
        super(context, textViewResourceId, items);
        this.layoutId = textViewResourceId;
        this.titleLayoutId = titleResource;
        this.context = context;
        this.items = items;

    }

    public List<ChangeLogBean> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        ChangeLogBean bean = items.get(position);
        if (bean.isTitle()) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        if (convertView == null) {
            // Type 0 maps to the item layout and type 1 to the title layout. Inflation happens
            // only for a new row, because a recycled row already has the layout for its type.
            convertView = LayoutInflater.from(context).inflate((type == 0 ? layoutId : titleLayoutId), parent, false);
        }

        ChangeLogBean item = items.get(position);

        AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.desc);
        AnsarTextView titleView = (AnsarTextView) convertView.findViewById(R.id.title);
        if (tv != null)
            tv.setText(item.getDesc());
        if (titleView != null) {
            titleView.setText(item.getDesc());
            titleView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        }

        return convertView;
    }
}
