/*
 * Renders each automatic-transfer record as a list row showing its source deposit, serial, status
 * badge and a multi-line summary, and passes two row actions back through an ItemSelectedListener.
 * The cancel button appears only for ACTIVE records and opens a confirmation dialog. Confirming
 * sends the record serial to onItemSelected and then dismisses the dialog through AppUtils. The
 * detail button sends the serial and the row position to onItemIndexSelected.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ItemSelectedListener;
import com.ellevio.mobilebankansar.model.room.AutoTransferRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class AutoTransferAdapter extends ArrayAdapter<AutoTransferRoom> {

    Activity activity;
    int rowLayoutId;
    List<AutoTransferRoom> rows = null;
    ItemSelectedListener actions;

    public AutoTransferAdapter(Activity activity, int rowLayoutId, List<AutoTransferRoom> rows, ItemSelectedListener actions) {
        super(activity, rowLayoutId, rows);
        this.rowLayoutId = rowLayoutId;
        this.activity = activity;
        this.rows = rows;
        this.actions = actions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating only when no recycled view is supplied lets the list reuse rows, and every
        // view below is rewritten on each call, so nothing from a previous item stays visible.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(rowLayoutId, parent, false);

        final AutoTransferRoom item = rows.get(position);
        AnsarTextView tvDate = convertView.findViewById(R.id.date);
        tvDate.setText(item.getSrc_deposit());
        tvDate.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView tvTime = convertView.findViewById(R.id.time);
        tvTime.setText(item.getSerial());
        tvTime.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView tvType = convertView.findViewById(R.id.type);
        // The status enum supplies the label, a color resource and a theme attribute for the
        // background, so the badge follows the active theme.
        tvType.setText(item.getStatus().toString());
        tvType.setTextColor(activity.getResources().getColor(item.getStatus().getTextColor()));
        tvType.setBackgroundResource(AppUtils.getThemeAttrResourceId(activity, item.getStatus().getBackground()));

        AnsarTextView tvTransactionDesc = convertView.findViewById(R.id.transaction_desc);
        // Builds ten newline-separated lines: start and end dates, the five transaction counts,
        // and two rial amounts, followed by a labelled line with the destination deposit; amounts
        // are appended raw, without thousands grouping.
        String desc = "از تاریخ: " + item.getStart_date() + "\n";
        desc += "تا تاریخ: " + item.getEnd_date() + "\n";
        desc += "تعداد کل تراکنش\u200cها: " + item.getTransaction_count() + "\n";
        desc += "تعداد موفق: " + item.getSuccess_count() + "\n";
        desc += "تعداد ناموفق: " + item.getFailed_count() + "\n";
        desc += "تعداد معلق: " + item.getSuspended_count() + "\n";
        desc += "تعداد پردازش نشده: " + item.getUnprocessed_count() + "\n";
        desc += "مبلغ هر تراکنش: " + item.getRequested_amount() + " " + activity.getString(R.string.rial) + "\n";
        desc += "مبلغ انتقالی تاکنون: " + item.getTransfered_amount() + " " + activity.getString(R.string.rial) + "\n";
        desc += "به سپرده:\n" + item.getDest_deposit();
        tvTransactionDesc.setText(desc);
        tvTransactionDesc.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView buyAction = convertView.findViewById(R.id.cancel);
        // Visibility is set in both directions because a recycled row may still hold the state of
        // an earlier item, and INVISIBLE keeps the button's space so the row layout does not
        // shift.
        buyAction.setVisibility(item.getStatus() == AutoTransferRoom.Status.ACTIVE ? View.VISIBLE : View.INVISIBLE);
        buyAction.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.white_text));
        buyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                AnsarTextView dialogTitle = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                dialogTitle.setText(activity.getString(R.string.auto_transfer_cancel_title));
                dialogTitle.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
                AnsarTextView dialogDesc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                dialogDesc.setText(activity.getString(R.string.auto_transfer_cancel_desc));

                AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(activity);
                    }
                });

                AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                yes.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the serial is handed back, and the listener carries out the
                        // cancellation; dismissDialog receives the activity, not this dialog
                        // instance.
                        actions.onItemSelected(item.getSerial());
                        AppUtils.dismissDialog(activity);
                    }
                });
            }
        });
        AnsarTextView detailButton = convertView.findViewById(R.id.detail);
        detailButton.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.white_text));
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is rebuilt on every bind, so it captures this row's current item
                // and position rather than the ones the recycled view held before.
                actions.onItemIndexSelected(item.getSerial(), position);
            }
        });

        return convertView;
    }


}
