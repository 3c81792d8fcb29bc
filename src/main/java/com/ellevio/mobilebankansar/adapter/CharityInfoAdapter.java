/*
 * Supplies CharityInfoBean titles to a spinner-style widget through one layout id shared by the
 * selected view and the drop-down list. getDropDownView and getView each inflate a row only when
 * none is recycled, write the bean's title into textView1, and then call applyStyle. Only getView
 * sets the theme's black colour on that text. Both cast the stored context to Activity to get its
 * inflater, so an Activity must be passed in.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.CharityInfoBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class CharityInfoAdapter extends ArrayAdapter<CharityInfoBean> {


    List<CharityInfoBean> items = null;
    int layoutId;
    Context context = null;

    public CharityInfoAdapter(Context context, int textViewResourceId, List<CharityInfoBean> items) {
        super(context, textViewResourceId, items);
        this.layoutId = textViewResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
        }

        CharityInfoBean item = items.get(position);
        AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.textView1);
        tv.setText(item.getTitle());
        tv.applyStyle();
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
        }

        CharityInfoBean item = items.get(position);
        AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.textView1);
        tv.setText(item.getTitle());
        // Only the closed view gets the theme colour; drop-down rows keep the layout's own colour.
        tv.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        tv.applyStyle();
        return convertView;
    }


}
