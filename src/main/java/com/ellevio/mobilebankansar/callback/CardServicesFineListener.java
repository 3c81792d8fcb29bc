/*
 * Receives the CardServicesRahvarFine that was chosen, through onCardServicesFineSelected.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.CardServicesRahvarFine;

public interface CardServicesFineListener {

    void onCardServicesFineSelected(CardServicesRahvarFine fine);
}
