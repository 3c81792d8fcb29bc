package com.ellevio.mobilebankansar.callback;

/**
 * Receives a text entered for it, such as the code SMSCodeReceiver reads from an SMS; the
 * implementer decides where it goes.
 */
public interface TextEnteredListener {
    void onTextEntered(String text);
}
