/*
 * No-argument completion callback, added and removed through CallbackRegistrar.
 */
package com.ellevio.mobilebankansar.callback;

public interface DoneCallback {

    void onDone();
}
