/*
 * Lists the pages of a cheque book, either in a detailed row or in a plain row showing only the
 * number, depending on the layout given to the constructor. For row_cheque_page, getView fills the
 * amount, page number, status, reminder fields and description, and passes amounts through
 * formatWithThousandsSeparator followed by the rial string. It also wires two actions: tapping the
 * description opens a detail dialog with a share button, and tapping the edit icon hands the page
 * to the ChequePageListener. Other layouts, and every drop-down row, show only the page number.
 * The adapter reads chequePages by position and never modifies the list.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ChequePageListener;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Provides cheque pages information.
 */
public final class ChequePageAdapter extends ArrayAdapter<ChequePageRoom> {

    Activity activity;

    int layoutResId;

    List<ChequePageRoom> chequePages = null;

    private ChequePageListener listener = null;

    public ChequePageAdapter(Activity activity, int layoutResId,
                             List<ChequePageRoom> chequePages, ChequePageListener listener) {
        super(activity, layoutResId, chequePages);
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.chequePages = chequePages;
        this.listener = listener;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
        }

        // Drop-down rows show only the page number, whatever the layout.
        ChequePageRoom chequePage = chequePages.get(position);

        AnsarTextView accountTextView = (AnsarTextView) row
                .findViewById(R.id.textView1);
        accountTextView.setText(chequePage.getNumber());
        accountTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                R.attr.black));

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {

            LayoutInflater inflater = this.activity.getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
        }

        final ChequePageRoom chequePage = chequePages.get(position);

        // Only the row_cheque_page layout has the detail views and action icons; other layouts
        // take the number-only branch.
        if (layoutResId == R.layout.row_cheque_page) {

            // The view with id date holds the formatted balance, and the view with id time holds
            // the page number.
            AnsarTextView balanceTextView = (AnsarTextView) row
                    .findViewById(R.id.date);
            balanceTextView.setText(AppUtils.formatWithThousandsSeparator(chequePage
                    .getBalance())
                    + " "
                    + this.activity.getString(R.string.rial));
            balanceTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            AnsarTextView pageTextView = (AnsarTextView) row
                    .findViewById(R.id.time);
            pageTextView.setText(chequePage.getNumber());
            pageTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            AnsarTextView typeTextView = (AnsarTextView) row
                    .findViewById(R.id.type);
            // getStatus() is dereferenced directly, so each page must carry a status.
            typeTextView.setText(chequePage.getStatus().toString());
            typeTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            AnsarTextView reminderSelectedTextView = (AnsarTextView) row
                    .findViewById(R.id.reminder_time_period);
            reminderSelectedTextView.setText(chequePage.getReminder_time());
            reminderSelectedTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            AnsarTextView reminderAmountTextView = (AnsarTextView) row
                    .findViewById(R.id.reminder_amount);
            reminderAmountTextView.setText(AppUtils.formatWithThousandsSeparator(chequePage
                    .getReminder_amount())
                    + " "
                    + this.activity.getString(R.string.rial));
            reminderAmountTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            AnsarTextView reminderTimeTextView = (AnsarTextView) row
                    .findViewById(R.id.reminder_time);
            reminderTimeTextView.setText(chequePage.getReminder_cheque_time());
            reminderTimeTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            AnsarTextView reminderDescTextView = (AnsarTextView) row
                    .findViewById(R.id.reminder_desc);
            reminderDescTextView.setText(chequePage.getReminder_desc());
            reminderDescTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            AnsarTextView tranactionDescTextView = (AnsarTextView) row
                    .findViewById(R.id.transaction_desc);
            tranactionDescTextView.setText(chequePage.getDescription());
            tranactionDescTextView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));
            // The listener is reattached on every getView call, so the dialog always shows the
            // page bound to this row at the moment of the tap.
            tranactionDescTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = AppUtils.createDialog(activity,
                            R.layout.dialog_report2, true);
                    AnsarTextView descTv = (AnsarTextView) dialog
                            .findViewById(R.id.transaction_desc);
                    descTv.setText(chequePage.getDescription());
                    descTv.setTextColor(AppUtils.getThemeAttrValue(activity,
                            R.attr.black));
                    AnsarTextView dateTV = (AnsarTextView) dialog
                            .findViewById(R.id.date_tv);
                    dateTV.setText(chequePage.getChange_status_date());
                    dateTV.setTextColor(AppUtils.getThemeAttrValue(activity,
                            R.attr.black));
                    AnsarTextView amountTV = (AnsarTextView) dialog
                            .findViewById(R.id.amount_tv);
                    // The dialog shows the raw balance followed by a fixed currency suffix,
                    // without the thousands formatting used in the row.
                    amountTV.setText(chequePage.getBalance()
                            + " ریال");
                    amountTV.setTextColor(AppUtils.getThemeAttrValue(activity,
                            R.attr.black));
                    AnsarButton shareButton = (AnsarButton) dialog
                            .findViewById(R.id.share);
                    shareButton
                            .setText(activity.getString(R.string.share));
                    shareButton.setIcon(R.drawable.share);
                    shareButton.setBackground(R.attr.background_rect9);
                    shareButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The message is built at click time from four lines in turn: the
                            // description; a fixed label followed by getRegister_cheque_date(); a
                            // second fixed label followed by the raw balance; then the current
                            // date-time appended below.
                            String shareMsg = chequePage.getDescription()
                                    + "\n"
                                    + "تاریخ:"
                                    + chequePage
                                    .getRegister_cheque_date()
                                    + "\nمبلغ: " + chequePage.getBalance();

                            // A fresh PersianDate supplies the time of sharing, not a stored date.
                            PersianDate pd = new PersianDate();
                            shareMsg += "\n" + pd.getCurrentDateTime();

                            // The text goes out under the report string as subject or title, and
                            // the dialog is dismissed afterwards.
                            AppUtils.shareText(
                                    activity,
                                    activity.getString(R.string.report),
                                    shareMsg);

                            AppUtils.dismissDialog(activity);
                        }
                    });

                }
            });

            ImageView editImageView = (ImageView) row.findViewById(R.id.edit);
            // The edit icon does nothing when no listener was given. Only a page whose status is
            // USED reaches onChequePageSelected; any other status shows the
            // error_cheque_not_reminder message as a long toast.
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener == null)
                        return;

                    if (chequePage.getStatus() == ChequePageRoom.Status.USED) {
                        listener.onChequePageSelected(chequePage);
                    } else {
                        AppUtils.showMessageRes(
                                activity,
                                R.string.error_cheque_not_reminder,
                                Toast.LENGTH_LONG);
                    }
                }
            });
        } else {
            AnsarTextView textView = (AnsarTextView) row
                    .findViewById(R.id.textView1);
            textView.setText(chequePage.getNumber());
            textView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));
        }

        return row;
    }
}
