/*
 * Counterpart of BaseFragment for fragments hosted by MainActivity, BillInquiryActivity or
 * SayyadChequeActivity. Navigation, the back handler, the menu listener, the icon setters and
 * clearing check the host type and call that activity's own method. Those calls do nothing under
 * another host or when the fragment is detached. The contact calls, hasContactDetail and
 * setScreenTitle cast straight to MainActivity, and setLoading casts to BaseVoiceActivity, so they
 * throw ClassCastException under other hosts. setPrimaryIcon clears all action items first, so it
 * has to come before the secondary and tertiary setters or it hides them.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebankansar.activity.BaseVoiceActivity;
import com.ellevio.mobilebankansar.activity.BillInquiryActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.activity.SayyadChequeActivity;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.DoneCallback;
import com.ellevio.mobilebankansar.callback.PositionListener;

public abstract class MainBaseFragment extends Fragment {

    public void showFragment(Fragment fragment, String tag) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(fragment, tag);
        }
        if (getActivity() instanceof BillInquiryActivity) {
            ((BillInquiryActivity) getActivity()).showFragment(fragment, tag);
        }
        if (getActivity() instanceof SayyadChequeActivity) {
            ((SayyadChequeActivity) getActivity()).showFragment(fragment, tag);
        }
    }

    public void setBackHandler(BackListener listener) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackHandler(listener);
        }
        if (getActivity() instanceof BillInquiryActivity) {
            ((BillInquiryActivity) getActivity()).setBackHandler(listener);
        }
        if (getActivity() instanceof SayyadChequeActivity) {
            ((SayyadChequeActivity) getActivity()).setBackHandler(listener);
        }
    }

    public void setMenuListener(PositionListener listener) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMenuListener(listener);
        }
        if (getActivity() instanceof BillInquiryActivity) {
            ((BillInquiryActivity) getActivity()).setMenuListener(listener);
        }
        // The Sayyad host receives the menu listener through setSayyadListener rather than
        // setMenuListener.
        if (getActivity() instanceof SayyadChequeActivity) {
            ((SayyadChequeActivity) getActivity()).setSayyadListener(listener);
        }
    }

    /**
     * Only valid under MainActivity. Both callbacks are passed through unchanged, and when they
     * fire depends on MainActivity.
     */
    public void attachDetailToContact(String destinationType, String destination, DoneCallback done, DoneCallback finished) {
        ((MainActivity) getActivity()).attachDetailToContact(destinationType, destination, done, finished);
    }

    /**
     * Only valid under MainActivity. The detail's type and value go along with the name and both
     * callbacks.
     */
    public void addNewContact(String name, String detailType, String detailValue, DoneCallback done, DoneCallback finished) {
        ((MainActivity) getActivity()).addNewContact(name, detailType, detailValue, done, finished);
    }

    /**
     * Writes the listening field shared with the host BaseVoiceActivity; unlike BaseFragment, this
     * class offers no getter for it.
     */
    public void setLoading(boolean value) {
        ((BaseVoiceActivity) getActivity()).listening = value;
    }

    /**
     * Example: under BillInquiryActivity, setPrimaryIcon(x) calls hideMenuIcons and then
     * setMenuIcon1(x).
     */
    public void setPrimaryIcon(int resource) {
        clearActionItems();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setFirstMenuIcon(resource);
        }
        if (getActivity() instanceof BillInquiryActivity) {
            ((BillInquiryActivity) getActivity()).setMenuIcon1(resource);
        }
        if (getActivity() instanceof SayyadChequeActivity) {
            ((SayyadChequeActivity) getActivity()).setActionMenuIcon(resource);
        }
    }

    public void setSecondaryIcon(int resource) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSecondMenuIcon(resource);
        }
        if (getActivity() instanceof BillInquiryActivity) {
            ((BillInquiryActivity) getActivity()).setMenuIcon2(resource);
        }
        if (getActivity() instanceof SayyadChequeActivity) {
            ((SayyadChequeActivity) getActivity()).setActionMenu2Icon(resource);
        }
    }

    /**
     * Only valid under MainActivity, whose hasContactDetail gives the result.
     */
    public boolean hasContactDetail(String detailValue) {
        return ((MainActivity) getActivity()).hasContactDetail(detailValue);
    }

    public void setTertiaryIcon(int resource) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setThirdMenuIcon(resource);
        }
        if (getActivity() instanceof BillInquiryActivity) {
            ((BillInquiryActivity) getActivity()).setMenuIcon3(resource);
        }
        if (getActivity() instanceof SayyadChequeActivity) {
            ((SayyadChequeActivity) getActivity()).setActionMenu3Icon(resource);
        }
    }

    /**
     * Casts straight to MainActivity, so a screen title can only be set under that host.
     */
    public void setScreenTitle(String text) {
        ((MainActivity) getActivity()).setSubtitle(text);
    }

    /**
     * MainActivity, the bill inquiry and the Sayyad hosts each hide their action icons.
     */
    public void clearActionItems() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideMenuIcons();
        }
        if (getActivity() instanceof BillInquiryActivity) {
            ((BillInquiryActivity) getActivity()).hideMenuIcons();
        }
        if (getActivity() instanceof SayyadChequeActivity) {
            ((SayyadChequeActivity) getActivity()).hideMenuIcons();
        }
    }
}
