/*
 * Binds rows for PFM (personal finance) categories in one of two modes, chosen by the row layout
 * passed in. In category mode, each row shows a color swatch and "title (type)", plus a remove
 * control that reports the category to the listener. In transaction mode, each row shows the
 * category's total and transaction count, colored by its type. It also fills an inner ListView
 * through a fresh PfmTransactionAdapter that shares the same listener. Tapping an inner row opens
 * a report dialog that can share the transaction as text. Any other layout is inflated but left
 * unbound.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.PfmCategoryListener;
import com.ellevio.mobilebankansar.model.PFMTransaction;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Adapter for PFM (Personal Finance Manager) categories and transactions.
 * Displays each category with its transactions in a nested list view,
 * or displays categories with a remove button.
 */
public final class PfmCategoryTransactionAdapter extends ArrayAdapter<PFMTransaction> {

    /**
     * Each list element pairs one category with its transactions and their total.
     */
    List<PFMTransaction> transactions = null;
    int rowLayout;
    Activity activity;
    PfmCategoryListener listener;
    Dialog dialog;

    /**
     * Constructor for PfmCategoryTransactionAdapter.
     *
     * @param activity The activity context
     * @param rowLayout The layout resource for each row
     * @param transactions List of PFM transactions
     * @param listener Listener for category and transaction actions
     */
    public PfmCategoryTransactionAdapter(Activity activity, int rowLayout, List<PFMTransaction> transactions,
                               PfmCategoryListener listener) {
        super(activity, rowLayout, transactions);
        this.rowLayout = rowLayout;
        this.activity = activity;
        this.transactions = transactions;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(rowLayout, parent, false);
        }

        final PFMTransaction transaction = transactions.get(position);

        // The mode is picked only by comparing the layout id given to the constructor, so each
        // adapter instance renders a single mode.
        if (rowLayout == R.layout.row_pfm_category) {
            ImageView image = (ImageView) view.findViewById(R.id.category_color);
            // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything else.
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(transaction.getCategory().getColor()));
            image.setImageDrawable(colorDrawable);

            AnsarTextView category = (AnsarTextView) view.findViewById(R.id.category);
            category.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            category.setText(transaction.getCategory().getTitle() + " (" + transaction.getCategory().getType().toString() + ")");

            ImageView removeButton = (ImageView) view.findViewById(R.id.removeButton);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The remove control passes the category, not the list position, to the
                    // listener.
                    listener.onCategorySelected(transaction.getCategory());
                    if (dialog != null)
                        AppUtils.dismissDialog(activity);
                }
            });
        } else if (rowLayout == R.layout.row_pfmtransaction) {
            final AnsarTextView category = (AnsarTextView) view.findViewById(R.id.category);
            category.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            AnsarTextView total = (AnsarTextView) view.findViewById(R.id.total);
            // The total is grouped with thousands separators before the rial label is added. The
            // count line is the number of transactions followed by the word for "transaction".
            total.setText(AppUtils.formatWithThousandsSeparator("" + transaction.getTotal_amount()) + " " + activity.getString(R.string.rial));
            ImageView arrow = (ImageView) view.findViewById(R.id.arrow_2);
            AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount);
            amount.setText(transaction.getTransactions().size() + " تراکنش");

            // The category type picks the arrow icon and the text color: IN uses a down arrow in
            // green, OUT an up arrow in red, and UNKNOWN a warning icon in yellow. A recycled row
            // whose type matches none of these keeps its previous icon and colors.
            switch (transaction.getCategory().getType()) {
                case IN:
                    arrow.setImageResource(R.drawable.arrow_down2);
                    amount.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                    total.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                    break;
                case OUT:
                    arrow.setImageResource(R.drawable.arrow_up2);
                    // getContext() returns the activity passed to super, so this resolves against
                    // the same theme as the other branches.
                    amount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.red6));
                    total.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.red6));
                    break;
                case UNKNOWN:
                    arrow.setImageResource(R.drawable.warning);
                    amount.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.yellow3));
                    total.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.yellow3));
                    break;
            }


            ImageView image = (ImageView) view.findViewById(R.id.category_color);
            category.setText(transaction.getCategory().getTitle());
            // An empty color string means there is no swatch color, so the add icon is shown and
            // parseColor is not called.
            if (transaction.getCategory().getColor().length() != 0) {
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(transaction.getCategory().getColor()));
                image.setImageDrawable(colorDrawable);
            } else {
                image.setImageResource(R.drawable.pfm_add);
            }
            ListView list = (ListView) view.findViewById(R.id.listview);
            // A new inner adapter is built on every bind, so the nested list always shows this
            // row's current transactions under this row's category.
            PfmTransactionAdapter adapter = new PfmTransactionAdapter(activity, R.layout.row_pfm_transaction
                    , transaction.getTransactions(), transaction.getCategory(), listener);
            list.setAdapter(adapter);
            // The inner ListView's height is set from its measured content, so all of its rows are
            // laid out inside the outer row.
            AppUtils.setListViewHeight(list, AppUtils.measureListViewHeight(list));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This local transaction, and the local dialog below, shadow the outer
                    // PFMTransaction and the dialog field inside this handler.
                    final TransactionRoom transaction = (TransactionRoom) parent.getItemAtPosition(position);
                    if (transaction == null) return;
                    Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_report2, true);
                    AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.transaction_desc);
                    desc.setText(transaction.getDescription());
                    AnsarTextView date_tv = (AnsarTextView) dialog.findViewById(R.id.date_tv);
                    date_tv.setText(transaction.getDate());
                    AnsarTextView amount_tv = (AnsarTextView) dialog.findViewById(R.id.amount_tv);
                    // The amount is shown as stored, followed by the literal word for rial rather
                    // than the string resource.
                    amount_tv.setText(transaction.getAmount() + " " + "ریال");
                    AnsarButton sendButton = (AnsarButton) dialog.findViewById(R.id.share);
                    sendButton.setText(activity.getString(R.string.share));
                    sendButton.setIcon(R.drawable.share);
                    sendButton.setBackground(R.attr.background_rect9);

                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The shared text has the description, then the date line, then the
                            // amount line, then a last line with a new PersianDate's formatted
                            // date.
                            String text = transaction.getDescription() + "\nتاریخ:" + transaction.getDate() + "\nمبلغ: " + transaction.getAmount();
                            text += "\n" + new PersianDate().getFormattedDate();

                            AppUtils.shareText(activity, "گزارش", text);
                            AppUtils.dismissDialog(activity);

                        }
                    });

                }
            });
        }

        return view;
    }
}
