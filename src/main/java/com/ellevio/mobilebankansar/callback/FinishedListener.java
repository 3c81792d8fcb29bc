/*
 * No-argument completion callback; the implementer decides what onFinished does.
 */
package com.ellevio.mobilebankansar.callback;

public interface FinishedListener {

    void onFinished();
}
