/*
 * Receives the chosen PayWayDetailBean along with an ActionCallback.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.PayWayDetailBean;

public interface PayWayChooser {

    void onPayWayChosen(PayWayDetailBean payWay, ActionCallback callback);
}
