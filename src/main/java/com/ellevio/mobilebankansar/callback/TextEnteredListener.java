package com.ellevio.mobilebankansar.callback;

/**
 * Receives the message text to show as an error; the implementer owns how it is displayed.
 */
public interface TextEnteredListener {
    void showErrorDialog(String text);
}
