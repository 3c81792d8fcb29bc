/*
 * No-argument close callback; the implementer decides what onClose does.
 */
package com.ellevio.mobilebankansar.callback;

public interface CloseListener {

    void onClose();
}
