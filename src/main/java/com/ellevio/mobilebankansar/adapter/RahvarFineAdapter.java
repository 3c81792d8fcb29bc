/*
 * Shows fine records in list rows. Each row fills text fields from a CardServicesRahvarFine, sets
 * every field to the theme's black, and has a payment button that passes the fine to
 * RahvarFineListener.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.RahvarFineListener;
import com.ellevio.mobilebankansar.model.CardServicesRahvarFine;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class RahvarFineAdapter extends ArrayAdapter<CardServicesRahvarFine> {

  int layoutId;
  Activity activity;
  RahvarFineListener listener;
  List<CardServicesRahvarFine> items = null;

  public RahvarFineAdapter(Activity activity, int layoutId,  List<CardServicesRahvarFine> items,
                      RahvarFineListener listener) {
    super(activity, layoutId, items);
    this.layoutId = layoutId;
    this.activity = activity;
    this.items = items;
    this.listener = listener;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    View view;
    // A recycled row is reused when offered; every field and the button listener are overwritten
    // below.
    if (null == convertView)
      view = activity.getLayoutInflater().inflate(layoutId, parent, false);
    else
      view = convertView;

    // fine is final so the payment listener captures this row's record.
    final CardServicesRahvarFine fine = items.get(position);

    AnsarTextView timeText = (AnsarTextView) view.findViewById(R.id.time);
    timeText.setText(fine.getDelivery_type());
    // getContext() is the activity passed to super, so this matches the activity used for the
    // other fields.
    timeText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

    AnsarTextView amountText = (AnsarTextView) view.findViewById(R.id.amount);
    // The amount is turned into a string, formatted by AppUtils.formatWithThousandsSeparator, and
    // followed by a fixed currency label with spaces on both sides.
    amountText.setText(AppUtils.formatWithThousandsSeparator(String.valueOf(fine.getAmount())) + " ریال ");
    amountText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

    AnsarTextView typeText = (AnsarTextView) view.findViewById(R.id.type);
    typeText.setText(fine.getType());
    typeText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

    AnsarTextView locationsText = (AnsarTextView) view.findViewById(R.id.locations);
    locationsText.setText(fine.getLocation());
    locationsText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

    AnsarTextView cityText = (AnsarTextView) view.findViewById(R.id.city);
    cityText.setText(fine.getCity());
    cityText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

    AnsarTextView dateText = (AnsarTextView) view.findViewById(R.id.date);
    // The stored date is passed through AppUtils.convertSpokenDate before display.
    dateText.setText(AppUtils.convertSpokenDate(fine.getDate()));
    dateText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

    AnsarTextView billIdText = (AnsarTextView) view.findViewById(R.id.billId);
    billIdText.setText(fine.getBill_id());
    billIdText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

    AnsarTextView payIdText = (AnsarTextView) view.findViewById(R.id.pay_id);
    payIdText.setText(fine.getPay_id());
    payIdText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

    AnsarTextView paymentButton = (AnsarTextView) view.findViewById(R.id.payment);
    paymentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // No null check is made, so the listener must be set when the payment button is tapped.
        listener.onFineSelected(fine);
      }
    });

    return view;
  }
}
