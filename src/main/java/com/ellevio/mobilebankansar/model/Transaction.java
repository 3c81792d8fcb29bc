package com.ellevio.mobilebankansar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A deposit transaction row of the legacy database.
 * Only the legacy OrmLite helper (DatabaseHelper) stores it; the live app keeps its data in Room.
 */
@DatabaseTable(tableName = "deposit_transaction")
public class Transaction {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String depositNumber;
    @DatabaseField
    private String date;
    @DatabaseField
    private String amount;
    @DatabaseField
    private String description;

    Transaction() {
        // OrmLite builds rows through this constructor.
    }
}
