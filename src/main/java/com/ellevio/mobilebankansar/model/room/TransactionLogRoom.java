package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A receipt of an operation done in the app, kept for the archive. type holds a Type name, which
 * decides the archive tab it shows in.
 */
@Entity(tableName = "transactionlog")
public class TransactionLogRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String type;
    public String description;
    public String date;

    public TransactionLogRoom(String type, String description, String date) {
        this.type = type;
        this.description = description;
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public enum Type {
        TRANSFER,
        CHARGE,
        BILL,
        LOAN,
        CARD_SERVICE
    }
}
