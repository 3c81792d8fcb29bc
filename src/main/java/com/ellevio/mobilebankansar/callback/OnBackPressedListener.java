/*
 * Callback with one no-argument method, registered with MainActivity through BaseFragment.
 */
package com.ellevio.mobilebankansar.callback;

public interface OnBackPressedListener {
    void doBack();
}
