package com.ellevio.mobilebankansar.callback;

/**
 * Fragments register this through setBackHandler; doBack decides which screen is shown next.
 */
public interface BackListener {

    void doBack();
}
