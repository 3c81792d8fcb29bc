/*
 * Reports a chosen branch or ATM, each with an id string and its bean object.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.AtmBean;
import com.ellevio.mobilebankansar.model.BranchBean;

public interface LocationSelectedListener {

    void onBranchSelected(String id, BranchBean branch);

    void onAtmSelected(String id, AtmBean atm);
}
