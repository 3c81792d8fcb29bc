/*
 * Binds each PAYA transfer row in a list: its deposit number, reference id, a status badge, a
 * multi-line summary of the transfer, a cancel control that asks for confirmation, and a detail
 * control. Row actions are sent to one StringValueListener, keyed by the item's reference id.
 * Confirming a cancel calls onValueSelected, while a detail tap calls onValueIndexSelected with
 * the row position as well. Rows are recycled by the list, so every field and click handler is
 * bound again on each getView call.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.StringValueListener;
import com.ellevio.mobilebankansar.model.room.PayaRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Adapter for PAYA transfer items.
 * Displays source and destination IBAN, amount, dates, status and cancellation options.
 */
public final class PayaAdapter extends ArrayAdapter<PayaRoom> {
    /** List of PAYA items */
    List<PayaRoom> items = null;

    /** Layout resource ID for each item */
    int rowLayout;
    /** Activity context */
    Activity activity;
    /** Listener for PAYA item actions */
    StringValueListener listener;

    /**
     * Constructor for PayaAdapter.
     *
     * @param activity The activity context
     * @param rowLayout The layout resource for each row
     * @param items List of PAYA items
     * @param listener Listener for item actions (detail tap, cancel tap)
     */
    public PayaAdapter(Activity activity, int rowLayout, List<PayaRoom> items, StringValueListener listener) {
        // ArrayAdapter keeps this same list reference, so the count it reports stays in step with
        // the indexes used against items in getView.
        super(activity, rowLayout, items);
        this.rowLayout = rowLayout;
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row keeps its old text, colors and listeners until the code below replaces
        // each one, so every binding step must run on every call.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(rowLayout, parent, false);
        }
        final PayaRoom item = items.get(position);
        final AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date);
        // The view with id date shows the deposit number, and the view with id time shows the
        // reference id.
        date.setText(item.getDeposit_number());
        date.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        final AnsarTextView time = (AnsarTextView) view.findViewById(R.id.time);
        time.setText(item.getReferenceId());
        time.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
        AnsarTextView type = (AnsarTextView) view.findViewById(R.id.type);
        // The status object supplies three things: its label through toString, a color resource id
        // for the text, and a theme attribute that getThemeAttrResourceId turns into the badge
        // background resource.
        type.setText(item.getStatus().toString());
        type.setTextColor(activity.getResources().getColor(item.getStatus().getTextColor()));
        type.setBackgroundResource(AppUtils.getThemeAttrResourceId(activity, item.getStatus().getBackground()));
        AnsarTextView description = (AnsarTextView) view.findViewById(R.id.transaction_desc);

        // The summary has eight labelled lines: source IBAN, destination IBAN, destination owner,
        // amount in rials, tracking uid, register date, issue date and description. Only the last
        // line has no trailing newline, and the amount is printed as stored, without digit
        // grouping.
        String desc = "شبای مبدأ: " + item.getSrc_iban() + "\n";
        desc += "شبای مقصد: " + item.getDest_iban() + "\n";
        desc += "صاحب شبای مقصد: " + item.getIban_owner() + "\n";
        desc += "مبلغ: " + item.getAmount() + " " + activity.getString(R.string.rial) + "\n";
        desc += "شماره پیگیری: " + item.getUid() + "\n";
        desc += "تاریخ ثبت: " + item.getRegisterDate() + "\n";
        desc += "تاریخ انجام: " + item.getIssueDate() + "\n";
        desc += "توضیحات: " + item.getDescription();
        description.setText(desc);
        description.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
        AnsarTextView cancel = (AnsarTextView) view.findViewById(R.id.cancel);
        if (item.getCancelable()) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }
        cancel.setVisibility(View.GONE);

        cancel.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.white_text));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new confirmation dialog from the shared general layout, with
                // the PAYA-specific cancel title and description.
                final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);
                AnsarTextView delete_title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                delete_title.setText(activity.getString(R.string.paya_cancel_title));
                delete_title.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
                AnsarTextView delete_desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                delete_desc.setText(activity.getString(R.string.paya_cancel_desc));
                AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is closed through AppUtils.dismissDialog with the activity,
                        // not through the local dialog reference.
                        AppUtils.dismissDialog(activity);
                    }
                });

                AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                yes.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The cancel request carries only the item's reference id. The item was
                        // captured when this row was last bound, so it matches the row as shown.
                        listener.onValueSelected(item.getReferenceId());
                        AppUtils.dismissDialog(activity);
                    }
                });
            }
        });

        AnsarTextView detail = (AnsarTextView) view.findViewById(R.id.detail);
        detail.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.white_text));
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail request sends the reference id and also the row position, so the
                // listener can tell it apart from a confirmed cancel.
                listener.onValueIndexSelected(item.getReferenceId(), position);
            }
        });

        return view;
    }
}
