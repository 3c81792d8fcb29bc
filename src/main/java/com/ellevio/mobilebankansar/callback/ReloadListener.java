/*
 * Single no-argument callback named reload, defined by the implementer.
 */
package com.ellevio.mobilebankansar.callback;

public interface ReloadListener {
    void reload();
}
