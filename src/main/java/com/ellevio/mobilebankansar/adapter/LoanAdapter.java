/*
 * Adapts LoanRoom records for lists and spinners, choosing how to bind each row by the layout it
 * was built with. The row_loan layout shows the loan number, type and status. The
 * row_loan_selection layout adds the chosen-flag checkbox and a remove icon. That icon opens a
 * confirmation dialog before deleting the loan from the Room database and from the list. The
 * row_spinner layout shows only the number, and drop-down rows always show just the number.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class LoanAdapter extends ArrayAdapter<LoanRoom> {


    Activity activity ;
    int layoutId ;
    List<LoanRoom> loans = null;
    private ConfirmListener changeListener;


    /**
     * The Activity supplies the inflater, the theme colors and the host for the delete dialog.
     */
    public LoanAdapter(Activity activity, int resource, List<LoanRoom> data) {
        super(activity, resource, data);
        this.layoutId=resource;
        this.activity=activity;
        this.loans =data;
    }



    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }

        // Drop-down rows ignore which layout branch getView uses and only fill textView1 with the
        // loan number.
        LoanRoom item = loans.get(position);

        AnsarTextView textView = (AnsarTextView)row.findViewById(R.id.textView1);
        textView.setText(item.getLoanNumber());
        textView.refresh();
        return row;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {


        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }

        final LoanRoom item = loans.get(position);

        // layoutId is fixed at construction, so one adapter always takes the same branch. For any
        // other layout, the row is returned inflated but unbound.
        if(layoutId == R.layout.row_loan) {
            AnsarTextView textView = (AnsarTextView) row.findViewById(R.id.textView1);
            textView.setText(item.getLoanNumber());
            textView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.black));

            AnsarTextView typeTextView = (AnsarTextView) row.findViewById(R.id.textView3);
            // A null type gives an empty label, and the type icon is hidden.
            typeTextView.setText(item.getType() == null ? "" : item.getType().toString());
            ImageView imageView = (ImageView) row.findViewById(R.id.imageView16);

            if (item.getType() == null)
                imageView.setVisibility(View.GONE);

            AnsarTextView statusTextView = (AnsarTextView) row.findViewById(R.id.textView2);
            // getStatus() must not be null, because toString is called on it directly.
            statusTextView.setText(item.getStatus().toString());
        }
        else if (layoutId == R.layout.row_loan_selection) {

            AnsarTextView textView = (AnsarTextView) row.findViewById(R.id.textView1);
            textView.setText(item.getLoanNumber());
            textView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.black));

            AnsarTextView typeTextView = (AnsarTextView) row.findViewById(R.id.textView3);
            typeTextView.setText(item.getType() == null ? "" : item.getType().toString());
            ImageView imageView = (ImageView) row.findViewById(R.id.imageView16);

            if (item.getType() == null)
                imageView.setVisibility(View.GONE);

            AnsarTextView statusTextView = (AnsarTextView) row.findViewById(R.id.textView2);
            statusTextView.setText(item.getStatus().toString());

            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
            // The checkbox only shows the stored chosen flag. Nothing in this adapter writes a
            // toggle back to the item.
            checkBox.setChecked(item.isChoosen());

            ImageView removeButton = (ImageView) row.findViewById(R.id.removeButton);
            // The listener is re-created on every bind, so it captures the loan at this position
            // rather than the one the recycled row showed before.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);
                    AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                    title.setText(activity.getString(R.string.delete_deposit_title));
                    AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                    // The dialog text wraps the loan number between two fixed literal lines.
                    desc.setText("آیا میخواهید تسهیلات\n" + item.getLoanNumber() + "\nحذف گردد؟");

                    AnsarTextView yesButton = (AnsarTextView) dialog.findViewById(R.id.yes);
                    yesButton.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.green2));
                    final AnsarTextView noButton = (AnsarTextView) dialog.findViewById(R.id.no);

                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The loan is deleted from the database, then removed from the backing
                            // list, then notifyDataSetChanged redraws without it. Only after that
                            // does the optional listener run and the dialog close.
                            HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().delete(item);
                            loans.remove(item);
                            notifyDataSetChanged();
                            if (changeListener != null) {
                                changeListener.onConfirm();
                            }

                            // The dialog is closed through AppUtils.dismissDialog with the
                            // activity, not through the local dialog reference.
                            AppUtils.dismissDialog(activity);
                        }
                    });

                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AppUtils.dismissDialog(activity);

                        }
                    });


                }
            });

        }
        else if (layoutId == R.layout.row_spinner){
            // The spinner layout binds just the number and then calls refresh on the text view,
            // which the other branches do not call.
            AnsarTextView textView = (AnsarTextView) row.findViewById(R.id.textView1);
            textView.setText(item.getLoanNumber());
            textView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.black));
            textView.refresh();
        }
        return row;
    }
}
