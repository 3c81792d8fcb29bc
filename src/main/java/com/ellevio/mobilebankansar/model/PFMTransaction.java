package com.ellevio.mobilebankansar.model;

import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import java.util.List;

/**
 * The transactions of one PFM category and their total amount.
 */
public class PFMTransaction {
    private PFMCategoryRoom category;
    private long total_amount;
    private List<TransactionRoom> transactions;

    public PFMTransaction() {
    }

    public PFMCategoryRoom getCategory() {
        return category;
    }

    public long getTotal_amount() {
        return total_amount;
    }

    public List<TransactionRoom> getTransactions() {
        return transactions;
    }

    public void setCategory(PFMCategoryRoom category) {
        this.category = category;
    }

    public void setTotal_amount(long total_amount) {
        this.total_amount = total_amount;
    }

    public void setTransactions(List<TransactionRoom> transactions) {
        this.transactions = transactions;
    }
}
