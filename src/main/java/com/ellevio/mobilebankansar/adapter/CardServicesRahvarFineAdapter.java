/*
 * Lists CardServicesRahvarFine records, filling one row per record with its delivery type, amount,
 * type, location, city, date, bill id and pay id. It also wires the row's payment view to a
 * CardServicesFineListener. getView reuses a recycled row when one is offered, but it looks up
 * every child view again on each call and colours each text with the theme's black attribute.
 * Tapping payment hands the record back to the listener, which decides what happens next.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.CardServicesFineListener;
import com.ellevio.mobilebankansar.model.CardServicesRahvarFine;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class CardServicesRahvarFineAdapter extends ArrayAdapter<CardServicesRahvarFine> {


    List<CardServicesRahvarFine> items = null;
    int layoutId;
    Activity activity = null;
    CardServicesFineListener listener;

    public CardServicesRahvarFineAdapter(Activity activity, int textViewResourceId, List<CardServicesRahvarFine> items, CardServicesFineListener listener) {
        super(activity, textViewResourceId, items);
        this.layoutId = textViewResourceId;
        this.activity = activity;
        this.items = items;
        this.listener = listener;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }

        // Declared final so the click listener below can capture it. Each call installs a fresh
        // listener, so a recycled row always reports the record it now shows.
        final CardServicesRahvarFine item = items.get(position);

        AnsarTextView timeView = (AnsarTextView) convertView.findViewById(R.id.time);
        timeView.setText(item.getDelivery_type());
        timeView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView amountView = (AnsarTextView) convertView.findViewById(R.id.amount);
        // The amount is turned into a string, grouped with thousands separators by AppUtils, and
        // followed by the currency word with a space on each side.
        amountView.setText(AppUtils.formatWithThousandsSeparator(String.valueOf(item.getAmount())) + " ریال ");
        amountView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView typeView = (AnsarTextView) convertView.findViewById(R.id.type);
        typeView.setText(item.getType());
        typeView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView locationView = (AnsarTextView) convertView.findViewById(R.id.locations);
        locationView.setText(item.getLocation());
        locationView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView cityView = (AnsarTextView) convertView.findViewById(R.id.city);
        cityView.setText(item.getCity());
        cityView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView dateView = (AnsarTextView) convertView.findViewById(R.id.date);
        // The stored date passes through AppUtils.convertSpokenDate before it is displayed.
        dateView.setText(AppUtils.convertSpokenDate(item.getDate()));
        dateView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView billView = (AnsarTextView) convertView.findViewById(R.id.billId);
        billView.setText(item.getBill_id());
        billView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView payView = (AnsarTextView) convertView.findViewById(R.id.pay_id);
        payView.setText(item.getPay_id());
        payView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        AnsarTextView payment = (AnsarTextView) convertView.findViewById(R.id.payment);
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is used as given, so it must be non-null by the time a payment is
                // tapped.
                listener.onCardServicesFineSelected(item);
            }
        });

        return convertView;
    }


}
