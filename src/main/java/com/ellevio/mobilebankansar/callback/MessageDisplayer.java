/*
 * Shows a plain, titled or titled-and-subtitled message, or a plain or titled error; the display
 * style is up to the implementer.
 */
package com.ellevio.mobilebankansar.callback;

public interface MessageDisplayer {

    void showMessage(String msg);

    void showTitledMessage(String title, String msg);

    void showDetailedMessage(String title, String subtitle, String msg);

    void showError(String msg);

    void showTitledError(String title, String msg);
}
