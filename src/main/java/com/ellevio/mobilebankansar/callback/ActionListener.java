/*
 * No-argument action callback; the implementer decides what happens when onAction runs.
 */
package com.ellevio.mobilebankansar.callback;

public interface ActionListener {

    void onAction();
}
