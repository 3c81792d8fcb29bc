/*
 * Receives a chosen string, either alone or together with its int index.
 */
package com.ellevio.mobilebankansar.callback;

public interface StringValueListener {

    void onValueSelected(String value);

    void onValueIndexSelected(String value, int index);
}
