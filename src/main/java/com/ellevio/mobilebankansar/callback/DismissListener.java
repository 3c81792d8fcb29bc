/*
 * No-argument dismissal callback; the implementer decides what onDismiss does.
 */
package com.ellevio.mobilebankansar.callback;

public interface DismissListener {

    void onDismiss();
}
