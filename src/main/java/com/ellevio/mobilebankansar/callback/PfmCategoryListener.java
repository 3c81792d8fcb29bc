/*
 * Three callbacks: a category chosen, a transaction chosen, and a transaction given a category,
 * which passes both the transaction and the category.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;

public interface PfmCategoryListener {

    void onCategorySelected(PFMCategoryRoom category);

    void onTransactionSelected(TransactionRoom transaction);

    void onTransactionCategorized(TransactionRoom transaction, PFMCategoryRoom category);
}
