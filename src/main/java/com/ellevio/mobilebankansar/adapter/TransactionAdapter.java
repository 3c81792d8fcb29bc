/*
 * Binds an array of transactions into list rows, filling date, time, amount, remaining balance and
 * description text views and tinting the amount by its sign. Each row's expandable area forwards
 * the row position to the ClickListener given at construction, so the caller decides what a tap
 * does.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ClickListener;
import com.ellevio.mobilebankansar.model.Transaction;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public class TransactionAdapter extends ArrayAdapter<Object> {

    Context mContext;
    int layoutResourceId;
    /**
     * Every element must be a Transaction, because getView casts each one by position.
     */
    Object[] data = null;
    private ClickListener clickListener;

    public TransactionAdapter(Context mContext, int layoutResourceId, Object[] data, ClickListener clickListener) {

        super(mContext, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        this.clickListener = clickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Rows are recycled, so a new view is inflated only when none is passed in. The context
        // must be an Activity for the inflater cast.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        Transaction transaction = (Transaction) data[position];

        AnsarTextView date = (AnsarTextView) row.findViewById(R.id.date);
        date.setText(transaction.getDate());
        date.setTextColor(mContext.getResources().getColor(android.R.color.black));

        AnsarTextView time = (AnsarTextView) row.findViewById(R.id.time);
        time.setText(transaction.getTime());
        time.setTextColor(mContext.getResources().getColor(android.R.color.black));

        AnsarTextView amount = (AnsarTextView) row.findViewById(R.id.amount);
        amount.setText(transaction.getAmount());
        // The default colour and down arrow are set on every bind so that a recycled row from a
        // negative amount does not keep its old look. An amount string such as -500 starts with a
        // minus and switches to color3 with the up arrow.
        amount.setTextColor(row.getResources().getColor(R.color.color8));
        ImageView arrow2 = (ImageView) row.findViewById(R.id.arrow_2);
        arrow2.setImageResource(R.drawable.arrow_down2);
        if (transaction.getAmount().startsWith("-")) {
            amount.setTextColor(row.getResources().getColor(R.color.color3));
            arrow2.setImageResource(R.drawable.arrow_up2);
        }

        AnsarTextView remainder = (AnsarTextView) row.findViewById(R.id.remainder);
        remainder.setText(transaction.getRemainderBalance());

        AnsarTextView desc = (AnsarTextView) row.findViewById(R.id.transaction_desc);
        desc.setText(transaction.getDescription());
        desc.setTextColor(mContext.getResources().getColor(android.R.color.black));

        // A new listener is attached on each bind, so a recycled row reports its current position.
        row.findViewById(R.id.expandable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.click(position);
            }
        });
        return row;
    }
}
