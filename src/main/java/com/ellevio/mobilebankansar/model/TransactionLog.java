package com.ellevio.mobilebankansar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A receipt row of the legacy database, written by DatabaseHelper.addLog: the receipt text,
 * its type code and when it was written (ms since epoch).
 * Only the legacy OrmLite helper (DatabaseHelper) stores it; the live app keeps its data in Room.
 */
@DatabaseTable(tableName = "transaction_log")
public class TransactionLog {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String description;
    @DatabaseField
    private String type;
    @DatabaseField
    private long date;

    TransactionLog() {
        // OrmLite builds rows through this constructor.
    }

    TransactionLog(String description, String type, long date) {
        this.description = description;
        this.type = type;
        this.date = date;
    }
}
