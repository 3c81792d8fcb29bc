package com.ellevio.mobilebankansar.callback;

/**
 * Single-method callback; implementers decide what happens when onRetry is
 * invoked.
 */
public interface RetryListener {

    void onRetry();
}
