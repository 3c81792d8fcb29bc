package com.ellevio.mobilebankansar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A card row of the legacy database.
 * Only the legacy OrmLite helper (DatabaseHelper) stores it; the live app keeps its data in Room.
 */
@DatabaseTable(tableName = "card")
public class Card {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String pan;

    Card() {
        // OrmLite builds rows through this constructor.
    }
}
