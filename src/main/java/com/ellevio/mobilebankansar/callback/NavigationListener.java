/*
 * Forward and back step callbacks with no arguments: onNext and onPrevious.
 */
package com.ellevio.mobilebankansar.callback;

public interface NavigationListener {

    void onNext();

    void onPrevious();
}
