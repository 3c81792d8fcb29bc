package com.ellevio.mobilebankansar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A dashboard item (deposit, card, loan or service) of the legacy database and whether it is shown.
 * Only the legacy OrmLite helper (DatabaseHelper) stores it; the live app keeps its data in Room.
 */
@DatabaseTable(tableName = "dashboard_setting")
public class DashboardSetting {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int type;
    @DatabaseField
    private String number;
    @DatabaseField
    private boolean selected;

    DashboardSetting() {
        // OrmLite builds rows through this constructor.
    }
}
