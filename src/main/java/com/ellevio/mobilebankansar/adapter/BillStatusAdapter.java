/*
 * Renders each Bill as a row showing its formatted amount, its type, and a payment status label
 * whose text and color depend on whether the bill has a pay id. The adapter keeps its own
 * reference to the list it was built with, which is the same list the base adapter displays, and
 * getBills exposes that list.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.utils.Utils;

import java.util.List;

public class BillStatusAdapter extends ArrayAdapter<Bill> {


    /**
     * Returns the backing list itself, so changes made through it alter the rows shown once the
     * adapter is notified.
     */
    public List<Bill> getBills() {
        return data;
    }

    // Context and layout for the adapter
    private Context mContext;
    private int layoutResourceId;

    private List<Bill> data=null;

    // Status label colors as inflated from the layout
    private ColorStateList defaultStatusColors;

    public BillStatusAdapter(Context mContext, int layoutResourceId, List<Bill> data) {
        super(mContext, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null){

            // Requires the constructor context to be an Activity, because any other context fails
            // this cast.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent,false);
        }

        final Bill bill = data.get(position);

       TextView cost= (TextView) convertView.findViewById(R.id.bill_adapter_cost);
       cost.setText(Utils.amountFormater(bill.getAmount()));

       TextView type= (TextView) convertView.findViewById(R.id.bill_adapter_type);
       // Concatenating an empty string turns the value into text, so the text overload of setText
       // is used whatever type getType returns.
       type.setText(bill.getType()+"");

       TextView status= (TextView) convertView.findViewById(R.id.bill_adapter_status);
        // Captures the layout's original status colors once, from the first row built, so a
        // recycled row that was painted color3 can be reset when it shows a bill with a pay id.
        if (defaultStatusColors == null) {
            defaultStatusColors = status.getTextColors();
        }
        String s=bill.getPayId();
        if(s==null){
            status.setText("پرداخت نشد");
            status.setTextColor(mContext.getResources().getColor(R.color.color3));
        }
        else {
            status.setText("پرداخت شد");
            status.setTextColor(defaultStatusColors);
        }


        return convertView;
    }

}
