package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A city that branches are in.
 */
@Entity(tableName = "city")
public class CityRoom {

    @PrimaryKey
    public int id;
    public String name;

    public String getName() {
        return name;
    }
}
