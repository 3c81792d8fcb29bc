/*
 * Renders DepositRoom records as two-line rows. The first line shows the deposit number. The
 * second shows a fixed prefix, the type's text (empty when the type is null), a " | " separator
 * and the group's text. Rows reuse convertView or are inflated through the Activity from the
 * constructor's layout, and a null list yields the blank inflated row.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Provides deposit information.
 */
public final class DepositChoiceAdapter extends ArrayAdapter<DepositRoom> {

    int layoutResId;
    Context context;
    List<DepositRoom> deposits;

    public DepositChoiceAdapter(Context context, int layoutResId,
                           List<DepositRoom> deposits) {
        super(context, layoutResId, deposits);
        this.layoutResId = layoutResId;
        this.context = context;
        this.deposits = deposits;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // context must be an Activity for this cast to reach the inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
        }

        if (deposits == null) {
            return row;
        }

        DepositRoom depositRoom = deposits.get(position);

        AnsarTextView textView1 = (AnsarTextView) row.findViewById(R.id.text1);
        textView1.setText(depositRoom.getNumber());
        textView1.setTextColor(AppUtils
                .getThemeAttrValue(context, R.attr.black));
        textView1.applyStyle();

        AnsarTextView textView2 = (AnsarTextView) row.findViewById(R.id.text2);
        // A record with a null type becomes the prefix, an empty type part, then " | " and the
        // group. getGroup() is dereferenced with no check, so every record must carry a group.
        textView2.setText("سپرده " + (depositRoom.getType() != null ? depositRoom.getType().toString() : "") + " | " +
        depositRoom.getGroup().toString());
        textView2.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        textView2.applyStyle();

        return row;
    }
}
