/*
 * Gives fragments short helpers that forward navigation, menu and listener calls to the hosting
 * MainActivity.
 */
package com.ellevio.mobilebankansar.fragment;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.callback.OnBackPressedListener;
import com.ellevio.mobilebankansar.callback.OnMenuItemSelectedListener;

/**
 * A simple {@link Fragment} subclass.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * This casts without a check, as do setMenu, setMenu2 and the menu-listener setter, so the
     * host must be a MainActivity.
     */
    public void fragmentTransaction(Fragment fragment, String title){
        ((MainActivity)getActivity()).fragmentTransaction(fragment, title);
    }

    public void setMenu(int resid) {
        // The old menu is cleared before the new resource is applied.
        clearMenu();
        ((MainActivity)getActivity()).setMenu(resid);
    }

    public void setMenu2(int resid) {
        ((MainActivity)getActivity()).setMenu2(resid);
    }

    /**
     * Under any other host, this method and setOnBackPressedListener do nothing instead of
     * failing.
     */
    public void clearMenu() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).clearMenu();
        }
    }

    public void setOnMenuItemSelectedListener(final OnMenuItemSelectedListener onMenuItemSelectedListener) {
        ((MainActivity)getActivity()).setOnMenuItemSelectedListener(onMenuItemSelectedListener);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOnBackPressedListener(onBackPressedListener);
        }
    }
}
