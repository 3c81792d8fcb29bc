/*
 * Shows Bill items in one of three row layouts, chosen by the layout resource id given at
 * construction. row_bill2 shows the type and the amount with the rial label, and row_bill3 adds a
 * payment status. Any other layout shows the type and the amount plus a remove button. That button
 * opens a confirmation dialog; confirming removes the bill from the shared list, refreshes the
 * adapter, resizes the optional ListView and, once the list is empty, calls the optional
 * ActionListener. getItems exposes that same list, so callers see removals.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ActionListener;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class BillAdapter extends ArrayAdapter<Bill> {
    private int layoutResId;
    private Activity activity;
    /**
     * May be null; when it is set, its height is recomputed after each removal.
     */
    private ListView listView;
    /**
     * Optional: only the five-argument constructor sets it, and it is called only when a removal
     * leaves the list empty.
     */
    private ActionListener listener;
    private List<Bill> items = null;

    public BillAdapter(Activity context, int layoutResourceId, List<Bill> items, ListView listView) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.activity = context;
        this.items = items;
        this.listView = listView;
    }

    public BillAdapter(Activity context, int layoutResourceId, List<Bill> items, ListView listView, ActionListener listener) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.activity = context;
        this.items = items;
        this.listView = listView;
        this.listener = listener;
    }

    public List<Bill> getItems() {
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (convertView == null)
            view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        final Bill bill = items.get(position);
        // The layout is fixed per adapter, so every row in one list takes the same branch.
        if (layoutResId == R.layout.row_bill2) {
            AnsarTextView type = (AnsarTextView) view.findViewById(R.id.bill_adapter_type);
            type.setText(bill.getType());
            type.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            AnsarTextView cost = (AnsarTextView) view.findViewById(R.id.bill_adapter_cost);
            cost.setText(AppUtils.formatWithThousandsSeparator(bill.getAmount()) + " " + activity.getString(R.string.rial));
            cost.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            return view;
        } else if (layoutResId == R.layout.row_bill3) {
            AnsarTextView type = (AnsarTextView) view.findViewById(R.id.bill_adapter_type);
            type.setText(bill.getType());
            type.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            AnsarTextView cost = (AnsarTextView) view.findViewById(R.id.bill_adapter_cost);
            cost.setText(AppUtils.formatWithThousandsSeparator(bill.getAmount()) + " " + activity.getString(R.string.rial));
            cost.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            AnsarTextView status = (AnsarTextView) view.findViewById(R.id.bill_adapter_status);
            // A null pay id is shown as the bill_not_paid string; otherwise the pay id itself is
            // the status.
            status.setText(bill.getPayId() == null ? activity.getString(R.string.bill_not_paid) : bill.getPayId());
            return view;
        } else {
            // This branch uses plain TextView ids and shows the amount without the rial suffix.
            TextView cost = (TextView) view.findViewById(R.id.textView3);
            cost.setText(AppUtils.formatWithThousandsSeparator(bill.getAmount()));

            TextView type = (TextView) view.findViewById(R.id.textView1);
            type.setText(bill.getType());

            ImageView removeButton = (ImageView) view.findViewById(R.id.removeButton);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = AppUtils.createAndShowDialog(activity, R.layout.dialog_general, false, false);

                    AnsarTextView dialog_header = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                    dialog_header.setText(activity.getString(R.string.delete_deposit_title));

                    AnsarTextView dialog_desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                    dialog_desc.setText("آیا می‌خواهید " + bill.getType() + " حذف گردد؟");


                    AnsarTextView yes_edit = (AnsarTextView) dialog.findViewById(R.id.yes);
                    yes_edit.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                    AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                    // bill is the one captured when this row was last bound; a recycled row gets a
                    // fresh listener on every getView.
                    yes_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // remove drops the first element equal to bill; items is the list
                            // handed to the ArrayAdapter constructor, so the adapter's count
                            // shrinks with it before notifyDataSetChanged redraws.
                            items.remove(bill);
                            BillAdapter.this.notifyDataSetChanged();

                            // This runs after the list and adapter are updated, so the height is
                            // measured after the removal.
                            if (listView != null)
                                AppUtils.setListViewHeight(listView, AppUtils.measureListViewHeight(listView));
                            AppUtils.dismissDialog(activity);

                            // Example: removing the only bill leaves size 0, so the listener
                            // fires; removing one of three bills does not fire it.
                            if (items.size() == 0 && listener != null)
                                listener.onAction();
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(activity);
                        }
                    });
                }
            });
            return view;
        }
    }


}
