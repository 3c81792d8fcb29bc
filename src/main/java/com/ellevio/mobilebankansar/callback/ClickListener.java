/*
 * Callback that TransactionAdapter calls with the tapped row's position.
 */
package com.ellevio.mobilebankansar.callback;

public interface ClickListener {
    void click(int pos);
}
