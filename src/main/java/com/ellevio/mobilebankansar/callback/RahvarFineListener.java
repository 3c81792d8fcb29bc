/*
 * Receives the selected CardServicesRahvarFine as its only argument.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.CardServicesRahvarFine;

public interface RahvarFineListener {

    void onFineSelected(CardServicesRahvarFine fine);
}
