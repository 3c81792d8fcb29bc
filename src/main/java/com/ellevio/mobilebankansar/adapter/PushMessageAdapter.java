/*
 * Shows stored push messages in a list, each row with a title, a description, a Persian-calendar
 * date, a 24-hour time and an optional link. Tapping the link opens the URL through an ACTION_VIEW
 * intent. Tapping the remove icon opens a confirmation dialog, and its yes button deletes the
 * message from the Room table and from the adapter's list, then refreshes the rows. Both click
 * handlers use the message object captured when the row was bound.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.room.PushMessageRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class PushMessageAdapter extends ArrayAdapter<PushMessageRoom> {

    int layoutRes;
    Activity activity;
    List<PushMessageRoom> messages = null;
    private RetryListener callback;

    public PushMessageAdapter(Activity activity, int layoutRes, List<PushMessageRoom> items, RetryListener callback) {
        super(activity, layoutRes, items);
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.messages = items;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
        }
        final PushMessageRoom message = messages.get(position);
        AnsarTextView textView = row.findViewById(R.id.textView1);
        textView.setText(message.getTitle());
        AnsarTextView desc = row.findViewById(R.id.desc);
        desc.setText(message.getDesc());
        // The stored date is read as epoch milliseconds held in a string.
        long date = System.currentTimeMillis();
        try {
            date = Long.parseLong(message.getDate());
        } catch (Exception e) {
            // keep the current time when the stored date can't be parsed
        }
        // One Calendar drives both the Persian date text and the clock text, so the two always
        // describe the same instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        PersianDate pDate = new PersianDate(calendar);
        AnsarTextView textView3 = row.findViewById(R.id.textView3);
        textView3.setText(pDate.format());
        AnsarTextView textView4 = row.findViewById(R.id.textView4);
        // Locale.US keeps the digits Latin and zero-padded, so nine minutes past nine in the
        // evening becomes "21:09".
        String strTime = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        textView4.setText(strTime);
        TextView linktv = row.findViewById(R.id.linktv);
        // Visibility is set on both branches because a recycled row may come from a message with
        // the other link state.
        if (message.hasLink()) {
            linktv.setVisibility(View.VISIBLE);
            linktv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlText = message.getUrl();
                    if (!urlText.startsWith("http")) {
                        urlText = "http://" + urlText;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
                    activity.startActivity(browserIntent);
                }
            });
        } else
            linktv.setVisibility(View.GONE);
        ImageView removeButton = row.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The general dialog layout is reused for deletion by overwriting its title and
                // body with the delete-message strings.
                Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);
                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(activity.getString(R.string.delete_message_title));
                ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(activity.getString(R.string.delete_message_body));
                AnsarTextView yes = dialog.findViewById(R.id.yes);
                yes.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                AnsarTextView no = dialog.findViewById(R.id.no);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps run in this order: delete the database row, then remove the item
                        // from the in-memory list that also backs the ArrayAdapter's count, then
                        // call notifyDataSetChanged so the list view drops the row.
                        HamrahBankAnsarApplication.getInstance().getDatabase().pushMessageDao().delete(message);
                        messages.remove(message);
                        notifyDataSetChanged();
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
        return row;
    }
}
