/*
 * Single no-argument callback, reloadOthers, defined by the implementer.
 */
package com.ellevio.mobilebankansar.callback;

public interface ReloadOthersListener {
    void reloadOthers();
}
