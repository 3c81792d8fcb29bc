/*
 * Shows each VoiceCommandBean's id and command in textView1, colored in the theme's black with the
 * widget typeface applied. Rows come from the Activity's inflater or from convertView.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.VoiceCommandBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class VoiceCommandAdapter extends ArrayAdapter<VoiceCommandBean> {
    int layoutResId;
    Activity activity;
    List<VoiceCommandBean> items = null;

    public VoiceCommandAdapter(Activity context, int layoutResourceId, List<VoiceCommandBean> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.activity = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (convertView == null)
            view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        VoiceCommandBean bean = items.get(position);

        AnsarTextView command = (AnsarTextView) view.findViewById(R.id.textView1);
        // Example: id 3 and command "balance" show "3- balance".
        command.setText(bean.getId() + "- " + bean.getCommand());
        command.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
        // applyTypeface runs after the text and color are set on every bind, including reused
        // views.
        command.applyTypeface();

        return view;
    }
}
