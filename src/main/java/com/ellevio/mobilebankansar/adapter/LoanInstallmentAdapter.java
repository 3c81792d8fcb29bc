/*
 * Shows each LoanInstallmentRoom of a loan as a card listing the unpaid amount, due date, payment
 * status, reminder time and a multi-line breakdown. Row views are looked up by ids such as date,
 * time and type, but they hold the values set below. The edit icon hands the installment to
 * LoanInstallmentListener only when its status is NOT_PAID_BEFORE_MATURITY; any other status shows
 * an error message instead.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.LoanInstallmentListener;
import com.ellevio.mobilebankansar.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class LoanInstallmentAdapter extends ArrayAdapter<LoanInstallmentRoom> {

    Activity activity ;
    int layoutId ;
    List<LoanInstallmentRoom> installments = null;
    private LoanInstallmentListener listener;

    /**
     * The listener must be non-null, because the edit click calls it without a check.
     */
    public LoanInstallmentAdapter(Activity activity, int resource, List<LoanInstallmentRoom> data,LoanInstallmentListener listener) {
        super(activity, resource, data);
        this.layoutId=resource;
        this.activity=activity;
        this.installments =data;
        this.listener = listener;

    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }

        final LoanInstallmentRoom item = installments.get(position);

        // The view with id date holds the unpaid amount, a space and a fixed unit word. For
        // example, 1500000 is shown as those digits followed by the unit, with no digit grouping.
        AnsarTextView amountTextView = row.findViewById(R.id.date);
        amountTextView.setText(item.getUnpaid_amount() + " " + "ریال");
        amountTextView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.black));

        // The view with id time holds the pay date string exactly as stored.
        AnsarTextView dateTextView = row.findViewById(R.id.time);
        dateTextView.setText(item.getPay_date());
        dateTextView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.black));

        AnsarTextView statusTextView = row.findViewById(R.id.type);
        // getPay_status() must be non-null; its toString() is what the user sees.
        statusTextView.setText(item.getPay_status().toString());
        statusTextView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.black));

        AnsarTextView descTextView = row.findViewById(R.id.transaction_desc);

        // These two labels are set on every bind, naming the repurposed date and amount fields.
        AnsarTextView sarresidTextView = row.findViewById(R.id.time_tv);
        sarresidTextView.setText(activity.getString(R.string.sarresid));

        AnsarTextView mablaghTextView = row.findViewById(R.id.date_tv);
        mablaghTextView.setText(activity.getString(R.string.amount2));



        // Builds four labeled lines: paid amount, unpaid amount, penalty and delay in days. For
        // paid 200, unpaid 300, penalty 0 and delay 5, the lines carry 200, 300 and 0 each with
        // the currency word, then 5 with the day word. The last line has no trailing newline.
        String desc = "پرداخت شده: ";
        desc += item.getPaid_amount() + " " + "ریال" + "\n";

        desc += "پرداخت نشده: ";
        desc += item.getUnpaid_amount() + " " + "ریال" + "\n";


        desc += "جریمه: ";
        desc += item.getPenalty()+ " " + "ریال" + "\n";

        desc += "مدت تاخیر: ";
        desc += item.getDelay_day() + " " + "روز";

        descTextView.setText(desc);
        descTextView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.black));

        AnsarTextView cancelTextView = row.findViewById(R.id.cancel);
        // The cancel view from the shared layout is always hidden for installments.
        cancelTextView.setVisibility(View.GONE);

        AnsarTextView reminderTextView = row.findViewById(R.id.reminder_amount);
        reminderTextView.setText(item.getReminder_time());
        reminderTextView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.black));

        // A new listener is attached on each bind, so the click acts on this position's
        // installment.
        ImageView editImageView = row.findViewById(R.id.edit);
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // a reminder can only be set for installments not yet due
                if(item.getPay_status()== LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY){
                    listener.onLoanInstallmentSelected(item);
                }
                else{
                    // Shows the error message resource, passing 1 as the third argument.
                    AppUtils.showMessageRes(activity,R.string.error_loaninstallment_not_reminder, 1);
                }


            }
        });

        return row;

    }

}
