/*
 * No-argument callback passed along by the favorite and pay-way listeners.
 */
package com.ellevio.mobilebankansar.callback;

public interface ActionCallback {

    void onAction();
}
