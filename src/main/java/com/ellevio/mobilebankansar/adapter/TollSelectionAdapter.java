/*
 * Lists toll bills from PayWayDetailBean items, filling in the freeway, the amount, the bill id
 * and a Persian-calendar traverse date when the layout is row_toll_selection. The traverse date
 * arrives as a numeric string, is formatted to ISO-style text by AppUtils, parsed back into a Date
 * and passed through Calendar into PersianDate. Each row also wires a pay button that shows a
 * loading state and hands the bean and a completion callback to the PayWayChooser, and that button
 * is then hidden.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.PayWayChooser;
import com.ellevio.mobilebankansar.model.PayWayDetailBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class TollSelectionAdapter extends ArrayAdapter<PayWayDetailBean> {
    private int layoutResId;
    private PayWayChooser listener;
    private Activity activity;
    private List<PayWayDetailBean> beans = null;

    public TollSelectionAdapter(Activity context, int layoutResourceId, List<PayWayDetailBean> items, PayWayChooser listener) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.listener = listener;
        this.activity = context;
        this.beans = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are inflated or reused and returned without any text filled from the
        // bean.
        View view = convertView == null ? activity.getLayoutInflater().inflate(layoutResId, parent, false) : convertView;
        PayWayDetailBean bean = beans.get(position);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null)
            view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        final PayWayDetailBean bean = beans.get(position);

        if (layoutResId == R.layout.row_toll_selection) {
            AnsarTextView freeway = (AnsarTextView) view.findViewById(R.id.textView1);
            AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.textView3);
            // The variable names do not follow the ids in order: the date goes to textView5 and
            // the bill id goes to textView4.
            AnsarTextView shenaseFonuni = (AnsarTextView) view.findViewById(R.id.textView5);
            AnsarTextView shenaseGhabz = (AnsarTextView) view.findViewById(R.id.textView4);
            final AnsarButton payToll = (AnsarButton) view.findViewById(R.id.pay_toll);

            freeway.setText(bean.getFreeway());
            amount.setText("مبلغ : " + AppUtils.formatWithThousandsSeparator(bean.getAmount()) + " ریال ");
            shenaseGhabz.setText("شناسه : " + bean.getBillId());

            AppUtils.logDebug(" dateee 1 = " + bean.getTraverseDate());
            // getTraverseDate must hold a decimal long; a non-numeric value throws
            // NumberFormatException, which the catch below does not cover.
            String d = AppUtils.formatTimestampIso(Long.parseLong(bean.getTraverseDate()));
            AppUtils.logDebug(" dateee 2 = " + d);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            // parse reads a yyyy-MM-dd'T'HH:mm:ss prefix of d in the default locale. On
            // ParseException the stack trace is printed, and textView5 keeps whatever a recycled
            // row held.
            try {
                Date date = format.parse(d);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                PersianDate persianDate = new PersianDate(calendar);
                shenaseFonuni.setText(persianDate.getDateText() + " - " + persianDate.getTimeText(calendar));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            payToll.setIcon(R.drawable.confirm);
            payToll.setText("پرداخت");
            payToll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled button ignores taps. Otherwise it switches to loading with its
                    // text kept, and it returns to its icon when the chooser invokes the callback.
                    if (!payToll.isEnabled()) return;
                    payToll.showLoadingKeepText();
                    listener.onPayWayChosen(bean, new ActionCallback() {
                        @Override
                        public void onAction() {
                            payToll.showIcon();
                        }
                    });
                }
            });

            // The button is hidden after it is wired, so the click handler exists but the row
            // shows no pay control.
            payToll.setVisibility(View.GONE);

        }


        return view;
    }


}
