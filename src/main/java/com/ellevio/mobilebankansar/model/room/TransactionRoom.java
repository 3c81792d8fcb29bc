package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * One statement line of a deposit. date is the Jalali date as "yyyy/MM/dd" and time "HH:mm:ss",
 * so both sort as text; amount starts with "-" for a withdrawal. pfm_id is the id of the PFM
 * category the customer put it in.
 */
@Entity(tableName = "transactions")
public class TransactionRoom implements Serializable {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String deposit_number;
    public String date;
    public String time;
    public String amount;
    public String description;
    public String remainderBalance;
    public int pfm_id;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getRemainderBalance() {
        return remainderBalance;
    }

    public int getPfm_id() {
        return pfm_id;
    }

    public void setPfm_id(int pfm_id) {
        this.pfm_id = pfm_id;
    }
}
