/*
 * Binds stored cheque books to a spinner or list, with getView picking one of three renderings by
 * the layout resource given to the constructor. The row_cheque_selection layout shows the number
 * and deposit number, mirrors the chosen flag in a checkbox, and offers a delete button backed by
 * a confirmation dialog. The row_cheque layout shows the number, issue date and deposit number;
 * any other layout shows only the number. getDropDownView always shows just the number. Deletion
 * removes the record from the database and from the shared chequeBooks list, then refreshes the
 * adapter.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * This class handles cheque book selection.
 */
public final class ChequeBookSelectionAdapter extends ArrayAdapter<ChequeBookRoom> {

    Activity activity;

    int layoutResId;

    List<ChequeBookRoom> chequeBooks = null;

    private ConfirmListener listener = null;

    public ChequeBookSelectionAdapter(Activity activity, int layoutResId,
                                      List<ChequeBookRoom> chequeBooks) {
        super(activity, layoutResId, chequeBooks);
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.chequeBooks = chequeBooks;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Drop-down rows reuse the same layout resource, so that layout must contain textView1 as
        // the custom text view type, or the cast fails.
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
        }

        ChequeBookRoom chequeBook = chequeBooks.get(position);

        AnsarTextView textView = (AnsarTextView) row
                .findViewById(R.id.textView1);
        textView.setText(chequeBook.getNumber());
        textView.setTextColor(AppUtils.getThemeAttrValue(activity,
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
        final ChequeBookRoom chequeBook = chequeBooks.get(position);

        // The branch is chosen by comparing resource ids. For example, an adapter built with
        // row_cheque takes the second branch and fills textView4 with getIssue_date().
        if (layoutResId == R.layout.row_cheque_selection) {

            TextView textView = (TextView) row.findViewById(R.id.textView1);
            textView.setText(chequeBook.getNumber());
            textView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            TextView textView2 = (TextView) row.findViewById(R.id.textView2);
            textView2.setText(chequeBook.getDeposite_number());
            textView2.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            // The checkbox here only reflects isChoosen(); this method sets no handler that
            // changes the flag.
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
            checkBox.setChecked(chequeBook.isChoosen());

            ImageView removeButton = (ImageView) row
                    .findViewById(R.id.removeButton);
            // The click listener is replaced on each getView call, so a recycled row deletes the
            // record now bound to its position, not an earlier one.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title comes from the delete_deposit_title string resource. The body is
                    // fixed text from the source wrapped around the book number.
                    Dialog dialog = AppUtils.createDialog(activity,
                            R.layout.dialog_general, true);
                    AnsarTextView title = (AnsarTextView) dialog
                            .findViewById(R.id.delete_title);
                    title.setText(activity.getString(R.string.delete_deposit_title));
                    AnsarTextView desc = (AnsarTextView) dialog
                            .findViewById(R.id.delete_desc);
                    desc.setText("آیا می خواهید دسته چک\n"
                            + chequeBook.getNumber() + "\n"
                            + "حذف گردد؟");
                    AnsarTextView approve = (AnsarTextView) dialog
                            .findViewById(R.id.yes);
                    approve.setTextColor(AppUtils
                            .getThemeAttrValue(activity,
                                    R.attr.green2));
                    AnsarTextView close = (AnsarTextView) dialog
                            .findViewById(R.id.no);
                    approve.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            HamrahBankAnsarApplication application = HamrahBankAnsarApplication
                                    .getInstance();
                            // The steps run in this order: the database delete, then removal of
                            // the same object from the list, then a refresh so the spinner no
                            // longer shows it.
                            application.getDatabase().chequeBookDao()
                                    .delete(chequeBook);
                            chequeBooks.remove(chequeBook);
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onConfirm();
                            }
                            AppUtils.dismissDialog(activity);
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(activity);
                        }
                    });

                }
            });
        } else if (layoutResId == R.layout.row_cheque) {

            TextView textView = (TextView) row.findViewById(R.id.textView1);
            textView.setText(chequeBook.getNumber());
            textView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));

            TextView textView4 = (TextView) row.findViewById(R.id.textView4);
            textView4.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));
            textView4.setText(chequeBook.getIssue_date());

            TextView textView2 = (TextView) row.findViewById(R.id.textView2);
            textView2.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));
            textView2.setText(chequeBook.getDeposite_number());
        } else {
            // This fallback casts to the custom text view while the other branches use plain
            // TextView, so each layout must supply the matching view type.
            AnsarTextView textView = (AnsarTextView) row
                    .findViewById(R.id.textView1);
            textView.setText(chequeBook.getNumber());
            textView.setTextColor(AppUtils.getThemeAttrValue(activity,
                    R.attr.black));
        }

        return row;
    }

}
