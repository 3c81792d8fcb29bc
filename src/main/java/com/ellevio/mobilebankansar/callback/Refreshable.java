/*
 * No-argument refresh hook; the implementer decides what onRefresh reloads.
 */
package com.ellevio.mobilebankansar.callback;

public interface Refreshable {

    void onRefresh();
}
