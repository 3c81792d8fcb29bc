/*
 * Receives the LoanInstallmentRoom that was selected, as its only argument.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.room.LoanInstallmentRoom;

public interface LoanInstallmentListener {

    void onLoanInstallmentSelected(LoanInstallmentRoom loanInstallment);
}
