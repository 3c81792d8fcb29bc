/*
 * Gives card-service screens three shortcuts into their host activity: showing another fragment
 * with a title and arguments, installing a back listener, and closing the host. Each casts
 * getActivity() to CardServiceCreditScoreActivity, so a fragment hosted by any other activity
 * fails with ClassCastException.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ellevio.mobilebankansar.activity.CardServiceCreditScoreActivity;
import com.ellevio.mobilebankansar.callback.BackListener;

public abstract class CardServiceBaseFragment extends Fragment {
    public void navigate(Fragment fragment, String title, Bundle args) {
        CardServiceCreditScoreActivity activity = (CardServiceCreditScoreActivity) getActivity();
        activity.showFragment(fragment, title, args);
    }

    public void setBackListener(BackListener listener) {
        CardServiceCreditScoreActivity activity = (CardServiceCreditScoreActivity) getActivity();
        activity.setListener(listener);
    }

    public void closeHost() {
        CardServiceCreditScoreActivity activity = (CardServiceCreditScoreActivity) getActivity();
        activity.finish();
    }
}
