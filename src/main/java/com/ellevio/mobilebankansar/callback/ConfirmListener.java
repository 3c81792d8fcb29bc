/*
 * No-argument confirmation callback; the implementer decides what onConfirm does.
 */
package com.ellevio.mobilebankansar.callback;

public interface ConfirmListener {

    void onConfirm();
}
