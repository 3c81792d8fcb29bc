/*
 * Gives credit-score screens three helpers that cast the hosting activity to CreditScoreActivity
 * and hand navigation, back handling and closing over to it, so a subclass shown in any other
 * activity throws a ClassCastException.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ellevio.mobilebankansar.activity.CreditScoreActivity;
import com.ellevio.mobilebankansar.callback.BackListener;

public abstract class BaseCreditScoreFragment extends Fragment {

    public void navigateTo(Fragment fragment, String title, Bundle arguments) {
        ((CreditScoreActivity) getActivity()).showFragment(fragment, title, arguments);
    }

    public void setBackListener(BackListener listener) {
        ((CreditScoreActivity) getActivity()).setBackHandler(listener);
    }

    public void finishHost() {
        ((CreditScoreActivity) getActivity()).finish();
    }
}
