package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.PayBillActivity;
import com.ellevio.mobilebankansar.callback.BackListener;

/**
 * The landline bill inquiry of the logged-in customer (BillInquiryActivity): the form of
 * PhoneBillInquiryFragment, paying through PayBillActivity.
 */
public class PhoneBillFragment extends BillInquiryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquiry_phone_bill, container, false);
        PhoneBillInquiryFragment.setUp(this, view, PayBillActivity.class);
        clearActionItems();
        // Back returns to the inquiry and payment menu.
        setToolbarListener(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new BillInquiryMenuFragment(), getString(R.string.inquiry_and_pay));
            }
        });
        return view;
    }
}
