/*
 * Gives fragments one set of calls for navigation, back handling, titles, toolbar icons and a
 * loading flag, and forwards each call to the hosting activity. showFragment, setBackHandler,
 * setScreenTitle and clearActionItems check the host against the login activity and the two
 * card-service activities, then call the matching method. Under any other host those calls do
 * nothing. The remaining calls cast the host directly, so they need a LoginActivity, or a
 * BaseVoiceActivity for the loading flag, and throw ClassCastException elsewhere. setPrimaryIcon
 * clears the action items before it shows its icon, so call it before the secondary and tertiary
 * setters.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebankansar.activity.BaseVoiceActivity;
import com.ellevio.mobilebankansar.activity.CardServicesBillInquiryActivity;
import com.ellevio.mobilebankansar.activity.CardServicesSayyadChequeActivity;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PositionListener;

public abstract class BaseFragment extends Fragment {

    public void showFragment(Fragment fragment, String tag) {
        // When the fragment is detached, getActivity() returns null, so every instanceof check
        // fails and the call does nothing.
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).showFragment(fragment, tag);
        }
        if (getActivity() instanceof CardServicesBillInquiryActivity) {
            ((CardServicesBillInquiryActivity) getActivity()).showFragment(fragment, tag);
        }
        if (getActivity() instanceof CardServicesSayyadChequeActivity) {
            ((CardServicesSayyadChequeActivity) getActivity()).showFragment(fragment, tag);
        }
    }

    public void setBackHandler(BackListener listener) {
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).setBackHandler(listener);
        }
        if (getActivity() instanceof CardServicesBillInquiryActivity) {
            ((CardServicesBillInquiryActivity) getActivity()).setBackHandler(listener);
        }
        if (getActivity() instanceof CardServicesSayyadChequeActivity) {
            ((CardServicesSayyadChequeActivity) getActivity()).setBackHandler(listener);
        }
    }

    /**
     * Casts straight to LoginActivity and registers the listener there through setNavListener.
     */
    public void setMenuListener(PositionListener listener) {
        ((LoginActivity) getActivity()).setNavListener(listener);
    }

    public boolean isLoading() {
        // Reads the public listening field of the host BaseVoiceActivity, so the flag is shared
        // with the activity and with any other fragment on it; setLoading writes the same field.
        return ((BaseVoiceActivity) getActivity()).listening;
    }

    public void setLoading(boolean value) {
        ((BaseVoiceActivity) getActivity()).listening = value;
    }

    public void setPrimaryIcon(int resource) {
        clearActionItems();
        ((LoginActivity) getActivity()).showMenuIcon1(resource);
    }

    public void setScreenTitle(String text) {
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).setSubtitle(text);
        }
        if (getActivity() instanceof CardServicesBillInquiryActivity) {
            ((CardServicesBillInquiryActivity) getActivity()).setSubtitle(text);
        }
        // The Sayyad cheque host takes the text through setTitle, while the other two hosts take
        // it through setSubtitle.
        if (getActivity() instanceof CardServicesSayyadChequeActivity) {
            ((CardServicesSayyadChequeActivity) getActivity()).setTitle(text);
        }
    }

    /**
     * Unlike setPrimaryIcon, this setter clears nothing, so an icon already set in another slot
     * stays.
     */
    public void setSecondaryIcon(int resource) {
        ((LoginActivity) getActivity()).showMenuIcon2(resource);
    }

    public void setTertiaryIcon(int resource) {
        ((LoginActivity) getActivity()).showMenuIcon3(resource);
    }

    /**
     * CardServicesBillInquiryActivity hides its three menu buttons.
     * CardServicesSayyadChequeActivity is left unchanged.
     */
    public void clearActionItems() {
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).hideMenuIcons();
        }
        if (getActivity() instanceof CardServicesBillInquiryActivity) {
            ((CardServicesBillInquiryActivity) getActivity()).hideMenuButtons();
        }
    }

    /**
     * Both toolbar calls cast to LoginActivity without a check.
     */
    public void hideToolbar() {
        ((LoginActivity) getActivity()).hideToolbar();
    }

    public void showToolbar() {
        ((LoginActivity) getActivity()).showToolbar();
    }
}
