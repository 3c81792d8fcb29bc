/*
 * Binds the transactions of one PFM category as rows, each showing the description and a rial
 * amount colored by the category's type. The category given to the constructor decides both the
 * display and the tap action for every row. If it has a color, amounts lose their minus sign and
 * tapping the swatch reports the transaction as categorized. If its color is empty, an add icon is
 * shown and tapping it reports the transaction as selected.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.PfmCategoryListener;
import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Adapter for displaying PFM (Personal Finance Manager) transactions.
 * Used to show a list of transactions within a specific category in PFM view.
 */
public final class PfmTransactionAdapter extends ArrayAdapter<TransactionRoom> {

    List<TransactionRoom> transactions = null;
    int rowLayout;
    Context context;
    PfmCategoryListener listener;
    /**
     * One category is shared by every row of this adapter. Its color string and type drive the
     * amount sign, the color swatch and the click target.
     */
    PFMCategoryRoom category;

    /**
     * Constructor for PfmTransactionAdapter.
     *
     * @param context The context
     * @param rowLayout The layout resource for each row
     * @param transactions List of transactions to display
     * @param category The PFM category these transactions belong to
     * @param listener Listener for transaction actions
     */
    public PfmTransactionAdapter(Context context, int rowLayout, List<TransactionRoom> transactions, PFMCategoryRoom category, PfmCategoryListener listener) {
        super(context, rowLayout, transactions);
        this.rowLayout = rowLayout;
        this.context = context;
        this.transactions = transactions;
        this.category = category;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(rowLayout, parent, false);
        }

        final TransactionRoom transaction = transactions.get(position);

        final AnsarTextView category_textview = (AnsarTextView) view.findViewById(R.id.category);
        category_textview.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        category_textview.setText(transaction.getDescription());
        AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount);
        // The stored amount string is reduced by AppUtils.extractDigits and parsed as a long.
        // Long.parseLong throws NumberFormatException if the result is not a valid long.
        long tempAmount = Long.parseLong(AppUtils.extractDigits(transaction.getAmount()));
        // For a colored category, a negative value is flipped, so -2500 is shown as 2,500. With an
        // empty color, the sign is kept.
        if (category.getColor().length() != 0)
            tempAmount = tempAmount < 0 ? (-tempAmount) : tempAmount;
        amount.setText(AppUtils.formatWithThousandsSeparator("" + tempAmount) + " " + context.getString(R.string.rial));

        ImageView image = (ImageView) view.findViewById(R.id.category_color);

        // The amount color follows the category's type, not anything on the individual
        // transaction.
        switch (category.getType()) {
            case IN:
                amount.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                break;
            case OUT:
                amount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.red6));

                break;
            case UNKNOWN:
                amount.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.yellow3));
                break;

        }

        // Both branches set a new click listener, so a recycled row never keeps a handler bound to
        // an earlier transaction or category.
        if (category.getColor().length() != 0) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(category.getColor()));
            image.setImageDrawable(colorDrawable);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTransactionCategorized(transaction, category);
                }
            });
        } else {
            // An empty category color shows the add icon, and the tap goes to
            // onTransactionSelected instead of onTransactionCategorized.
            image.setImageResource(R.drawable.pfm_add);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTransactionSelected(transaction);
                }
            });
        }

        return view;
    }
}
