/*
 * Base fragment for the bill-inquiry screens. Each helper casts the host activity to
 * BillInquiryActivity and forwards to it, so a subclass must be attached to that activity or the
 * cast throws ClassCastException.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebankansar.activity.BillInquiryActivity;
import com.ellevio.mobilebankansar.callback.BackListener;

public abstract class BillInquiryFragment extends Fragment {

    public void clearActionItems() {
        ((BillInquiryActivity) getActivity()).hideMenuIcons();
    }

    public void showFragment(Fragment fragment, String title) {
        ((BillInquiryActivity) getActivity()).showFragment(fragment, title);
    }

    public void setTitle(String title) {
        ((BillInquiryActivity) getActivity()).setSubtitle(title);
    }

    public void setToolbarListener(BackListener listener) {
        ((BillInquiryActivity) getActivity()).setBackHandler(listener);
    }
}
