/*
 * Receives a single int position; the implementer decides what it means.
 */
package com.ellevio.mobilebankansar.callback;

public interface PositionListener {

    void onPosition(int position);
}
