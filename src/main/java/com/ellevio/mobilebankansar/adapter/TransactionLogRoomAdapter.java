/*
 * Lists stored transaction log records and lets the user delete them. Each record's description is
 * read as a JSON array of TransactionLogBean and condensed into a short summary, and the raw text
 * is shown when parsing fails. Its date text is split at line breaks into two views. Deleting goes
 * through a confirmation dialog, then removes the record from the Room database through the
 * application's DAO and from the adapter's list, which getItems shares with callers.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.TransactionLogType;
import com.ellevio.mobilebankansar.model.room.TransactionLogRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class TransactionLogRoomAdapter extends ArrayAdapter<TransactionLogRoom> {
    private int layoutResId;
    private Activity activity;
    private List<TransactionLogRoom> items = null;

    public TransactionLogRoomAdapter(Activity context, int layoutResourceId, List<TransactionLogRoom> data) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.activity = context;
        this.items = data;
    }

    public List<TransactionLogRoom> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null)
            view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        final TransactionLogRoom bean = items.get(position);
        String date = bean.getDate();
        AnsarTextView des = (AnsarTextView) view.findViewById(R.id.textView1);
        String description = bean.getDescription();
        try {
            String s = "";
            // Only TRN_TYPE, FRM and AMOUNT entries contribute, in array order. Example: [TRN_TYPE
            // v1, FRM v2, AMOUNT v3] gives v1, a new line, the FRM label with v2 regrouped by
            // reverseNumberGroups, a new line, and then the AMOUNT label with v3.
            TransactionLogBean[] log_list = (new Gson()).fromJson(description, TransactionLogBean[].class);
            for (TransactionLogBean log : log_list) {
                if (log.type == TransactionLogType.TRN_TYPE)
                    s += log.value + "\n";
                if (log.type == TransactionLogType.FRM)
                    s += log.type.toString() + ": " + AppUtils.reverseNumberGroups(log.value) + "\n";
                if (log.type == TransactionLogType.AMOUNT)
                    s += log.type.toString() + ": " + log.value;
            }
            des.setText(s);
        } catch (Exception ex) {
            des.setText(bean.getDescription());
        }
        des.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView dt = (AnsarTextView) view.findViewById(R.id.textView6);
        // The stored date must contain a line break. The first line goes to textView6 and the
        // second to textView7; without a break, the [1] index throws.
        dt.setText(date.split("\n")[0]);
        dt.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
        AnsarTextView tm = (AnsarTextView) view.findViewById(R.id.textView7);
        tm.setText(date.split("\n")[1]);
        tm.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        ImageView removeButton = (ImageView) view.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                AnsarTextView dialog_header = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                dialog_header.setText(activity.getString(R.string.delete_log_title));

                AnsarTextView dialog_desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                dialog_desc.setText("آیا می‌خواهید این گزارش حذف گردد؟");


                AnsarTextView yes_edit = (AnsarTextView) dialog.findViewById(R.id.yes);
                yes_edit.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                yes_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The database row is deleted before the in-memory list, so a delete that
                        // throws leaves the list and the screen unchanged.
                        HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().delete(bean);
                        // Removing from the list given to the ArrayAdapter base shrinks the
                        // adapter's count before notifyDataSetChanged redraws.
                        items.remove(bean);
                        TransactionLogRoomAdapter.this.notifyDataSetChanged();
                        AppUtils.dismissDialog(activity);
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(activity);
                    }
                });
            }
        });

        return view;
    }
}
