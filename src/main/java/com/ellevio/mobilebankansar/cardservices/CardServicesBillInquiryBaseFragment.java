/*
 * Gives fragments hosted in CardServicesBillInquiryActivity shortcuts to that activity's menu,
 * navigation, back handling, subtitle and finish. Each helper casts getActivity() to that activity
 * and delegates to it. Subclasses must therefore be attached to that activity type when these are
 * called, or the cast fails.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebankansar.activity.CardServicesBillInquiryActivity;
import com.ellevio.mobilebankansar.callback.BackListener;

public abstract class CardServicesBillInquiryBaseFragment extends Fragment {
    public void clearActionItems() {
        ((CardServicesBillInquiryActivity) getActivity()).hideMenuButtons();
    }

    /**
     * Navigation is delegated to the activity's showFragment, which receives both the fragment and
     * its title text.
     */
    public void replaceFragment(Fragment f, String txt) {
        ((CardServicesBillInquiryActivity) getActivity()).showFragment(f, txt);
    }

    public void setBackListener(BackListener backListener) {
        ((CardServicesBillInquiryActivity) getActivity()).setBackHandler(backListener);
    }

    public void setToolbarTitle(String title) {
        ((CardServicesBillInquiryActivity) getActivity()).setSubtitle(title);
    }

    public void finishActivity() {
        ((CardServicesBillInquiryActivity) getActivity()).finish();
    }
}
