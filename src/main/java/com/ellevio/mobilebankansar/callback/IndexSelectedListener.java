/*
 * Receives a selected position as a single int index.
 */
package com.ellevio.mobilebankansar.callback;

public interface IndexSelectedListener {

    void onIndexSelected(int index);
}
