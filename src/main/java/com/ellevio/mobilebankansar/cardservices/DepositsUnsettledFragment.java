package com.ellevio.mobilebankansar.cardservices;

import com.ellevio.mobilebankansar.model.room.DepositRoom;

/**
 * The deposits tab for the other accounts: deposits of the current status that are not among the
 * selected ones. Everything else is as in DepositsAllFragment.
 */
public final class DepositsUnsettledFragment extends DepositsAllFragment {

    @Override
    boolean accepts(DepositRoom deposit) {
        return !deposit.isChoosen();
    }
}
