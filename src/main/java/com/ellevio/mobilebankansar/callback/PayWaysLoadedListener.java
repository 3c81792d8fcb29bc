/*
 * Receives the loaded PayWayDetailBean array together with a plugin string.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.PayWayDetailBean;

public interface PayWaysLoadedListener {

    void onPayWaysLoaded(PayWayDetailBean[] payWays, String plugin);
}
