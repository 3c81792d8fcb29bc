/*
 * Shows stored transaction log entries in a list and lets the user delete one through a
 * confirmation dialog. Each row splits the entry's date string into a date and a time. The row's
 * remove button opens the dialog, and confirming deletes the entry from the database through the
 * application's DAO, drops it from the adapter's list and refreshes the list.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.TransactionLog;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class TransactionLogAdapter extends ArrayAdapter<TransactionLog> {
    private int layoutResourceId;
    private Context mContext;
    /**
     * This is the same list given to the superclass, so removing from it here changes what the
     * adapter shows. getData returns this live list itself.
     */
    private List<TransactionLog> data = null;

    public TransactionLogAdapter(Context mContext, int layoutResourceId, List<TransactionLog> data) {
        super(mContext, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    public List<TransactionLog> getData() {
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // The entry is captured as final so that the delete button from this bind removes exactly
        // this object.
        final TransactionLog transaction = data.get(position);
        String datetime = transaction.getDate();
        AnsarTextView desc = (AnsarTextView) row.findViewById(R.id.textView1);
        desc.setText(transaction.getDescription());
        desc.setTextColor(mContext.getResources().getColor(android.R.color.black));

        AnsarTextView date = ((AnsarTextView) row.findViewById(R.id.textView6));
        // The date string must contain a line break: the text before the first break is the date
        // and the next part is the time. For A, newline, B the views get A and B; with no line
        // break, index 1 throws.
        date.setText(datetime.split("\n")[0]);
        date.setTextColor(mContext.getResources().getColor(android.R.color.black));

        AnsarTextView time = ((AnsarTextView) row.findViewById(R.id.textView7));
        time.setText(datetime.split("\n")[1]);
        time.setTextColor(mContext.getResources().getColor(android.R.color.black));

        ImageView removeButton = ((ImageView) row.findViewById(R.id.removeButton));
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog dialog = new Dialog(mContext, R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_delete);
                dialog.setCancelable(true);
                // The dialog is shown only while the host activity is not finishing. The context
                // must be an Activity.
                if (!((Activity) mContext).isFinishing()) {
                    dialog.show();
                }
                dialog.getWindow().setLayout(Utils.dp2px(mContext), WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(mContext.getString(R.string.delete_log_title));
                AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                desc.setText("آیا می\u200cخواهید این گزارش حذف گردد؟");
                AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                yes.setTextColor(mContext.getResources().getColor(R.color.color8));
                AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database row is deleted first, then the in-memory entry, then
                        // notifyDataSetChanged redraws the list without the entry before the
                        // dialog closes.
                        RuntimeExceptionDao<TransactionLog, Integer> dao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionLogDataDao();
                        dao.delete(transaction);
                        data.remove(transaction);
                        TransactionLogAdapter.this.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                // Declining only closes the dialog; nothing is deleted.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        return row;
    }
}
