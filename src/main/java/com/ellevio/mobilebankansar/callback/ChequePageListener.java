/*
 * Receives the ChequePageRoom that was chosen, as its single argument.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.room.ChequePageRoom;

public interface ChequePageListener {

    void onChequePageSelected(ChequePageRoom chequePage);
}
