/*
 * Callback that takes two arguments, a message string and a type string.
 */
package com.ellevio.mobilebankansar.callback;

public interface SmsPermissionListener {
    void requestPermission(String message, String type);
}
