package com.ellevio.mobilebankansar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cheque page row of the legacy database.
 * Only the legacy OrmLite helper (DatabaseHelper) stores it; the live app keeps its data in Room.
 */
@DatabaseTable(tableName = "cheque")
public class Cheque {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String number;
    @DatabaseField
    private String status;

    Cheque() {
        // OrmLite builds rows through this constructor.
    }
}
