/*
 * Registration pair for DoneCallback: onRegister adds one, and onUnregister removes it again.
 */
package com.ellevio.mobilebankansar.callback;

public interface CallbackRegistrar {

    void onRegister(DoneCallback callback);

    void onUnregister(DoneCallback callback);
}
