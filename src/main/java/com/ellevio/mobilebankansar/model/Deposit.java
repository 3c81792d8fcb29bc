package com.ellevio.mobilebankansar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A deposit row of the legacy database.
 * Only the legacy OrmLite helper (DatabaseHelper) stores it; the live app keeps its data in Room.
 */
@DatabaseTable(tableName = "deposit")
public class Deposit {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String number;

    Deposit() {
        // OrmLite builds rows through this constructor.
    }
}
