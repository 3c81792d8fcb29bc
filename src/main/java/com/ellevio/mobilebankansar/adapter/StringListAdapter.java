/*
 * Shows each string in a plain list row inside an AnsarTextView with id textView1, colored from
 * the theme's black attribute. Its context must be an Activity, because it is cast to get the
 * layout inflater.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class StringListAdapter extends ArrayAdapter<String> {

    private Context context;
    private int layoutId;
    private List<String> items = null;

    public StringListAdapter(Context context, int layoutId, List<String> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only new rows are inflated. Recycled rows are reused as they are, and their text and
        // color are reset below.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
        }
        String item = items.get(position);
        AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.textView1);
        tv.setText(item);
        tv.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        return convertView;
    }
}
