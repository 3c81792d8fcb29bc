package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One period of a deposit's summary for the dashboard chart: the balance at date
 * ("yyyy-MM-dd", an optional time after "T") and the count and sum of withdrawals (bardasht) and
 * deposits (variz).
 */
@Entity(tableName = "depositsummary")
public class DepositSummaryRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String deposit_number;
    public String date;
    public String balance;
    public String bardasht_amount;
    public String bardasht_count;
    public String variz_amount;
    public String variz_count;

    public String getDeposit_number() {
        return deposit_number;
    }

    public String getDate() {
        return date;
    }

    public String getBalance() {
        return balance;
    }

    public String getBardasht_amount() {
        return bardasht_amount;
    }

    public String getBardasht_count() {
        return bardasht_count;
    }

    public String getVariz_amount() {
        return variz_amount;
    }

    public String getVariz_count() {
        return variz_count;
    }
}
