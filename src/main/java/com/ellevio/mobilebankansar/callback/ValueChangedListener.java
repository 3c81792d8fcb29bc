/*
 * Receives a new string value together with an int index.
 */
package com.ellevio.mobilebankansar.callback;

public interface ValueChangedListener {

    void onValueChanged(String newValue, int index);
}
