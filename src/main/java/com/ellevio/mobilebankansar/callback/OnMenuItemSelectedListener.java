/*
 * Callback that receives an int item id; BaseFragment registers it with MainActivity.
 */
package com.ellevio.mobilebankansar.callback;

public interface OnMenuItemSelectedListener {
    void selected(int itemId);
}
