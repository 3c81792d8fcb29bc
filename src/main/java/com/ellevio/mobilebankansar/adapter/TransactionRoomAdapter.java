/*
 * Lists stored transactions with their date, time, signed amount, remainder and description, and
 * picks the amount color and an arrow from the amount's sign. Tapping a row's expandable area
 * reports the row position to the IndexSelectedListener instead of acting here. The context must
 * be an Activity, because inflation casts it, and getItems returns the same list the adapter
 * shows.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.IndexSelectedListener;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class TransactionRoomAdapter extends ArrayAdapter<TransactionRoom> {
    Context context;
    int layoutResId;
    List<TransactionRoom> items = null;
    /**
     * Must be non-null: a tap on the expandable area calls it without a check.
     */
    private IndexSelectedListener listener;


    public TransactionRoomAdapter(Context context, int layoutResourceId, List<TransactionRoom> items, IndexSelectedListener listener) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public List<TransactionRoom> getItems() {
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (convertView == null)
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        TransactionRoom transaction = items.get(position);

        AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date);
        date.setText(transaction.getDate());
        date.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        AnsarTextView time = (AnsarTextView) view.findViewById(R.id.time);
        time.setText(transaction.getTime());
        time.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount);
        amount.setText(AppUtils.formatWithThousandsSeparator(transaction.getAmount()) + " " + context.getString(R.string.rial));
        amount.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));

        ImageView arrow = (ImageView) view.findViewById(R.id.arrow_2);
        // The color and arrow are reset to the positive look on every bind, so a recycled row that
        // last showed a negative amount does not keep the red color and the up arrow.
        arrow.setImageResource(R.drawable.arrow_down2);
        // The sign comes from the raw string: "-25000" turns red with the up arrow, while "25000"
        // stays green2 with the down arrow. The amount must not be null.
        if (transaction.getAmount().startsWith("-")) {
            amount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.red_stable));
            arrow.setImageResource(R.drawable.arrow_up2);
        }

        // setup data for this bean
        AnsarTextView remainder = (AnsarTextView) view.findViewById(R.id.remainder);
        // The remainder is shown as stored, without formatWithThousandsSeparator.
        remainder.setText(transaction.getRemainderBalance() + " " + context.getString(R.string.rial));

        AnsarTextView transaction_desc = (AnsarTextView) view.findViewById(R.id.transaction_desc);
        transaction_desc.setText(transaction.getDescription());
        transaction_desc.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));


        View showDetail = view.findViewById(R.id.expandable);
        showDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; the listener is replaced on each
                // getView, so a tap reports the row's latest position.
                listener.onIndexSelected(position);
            }
        });

        return view;
    }
}
