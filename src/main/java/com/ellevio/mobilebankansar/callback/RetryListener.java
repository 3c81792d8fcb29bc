package com.ellevio.mobilebankansar.callback;

/**
 * Single-method callback; implementers decide what happens when isVoiceServiceAvailable is
 * invoked.
 */
public interface RetryListener {

    void isVoiceServiceAvailable();
}
