/*
 * Callback that receives a list of TransactionLog entries in one call.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.TransactionLog;

import java.util.List;

public interface TransactionListener {
    void setTransactions(List<TransactionLog> transactionList);
}
