package com.ellevio.mobilebankansar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A deposit saved as a favourite in the legacy database.
 * Only the legacy OrmLite helper (DatabaseHelper) stores it; the live app keeps its data in Room.
 */
@DatabaseTable(tableName = "deposit_favorite")
public class DepositFavorite {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String number;

    DepositFavorite() {
        // OrmLite builds rows through this constructor.
    }
}
