package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One dashboard choice. For a deposit, card or loan, number is its number and desc its type; for a
 * service tile, number is the title and desc the tile's fixed code "1" to "6". type holds a Type
 * name.
 */
@Entity(tableName = "dashboardsetting")
public class DashboardSettingRoom {

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String type;
    public String number;
    public String desc;
    public boolean selected;

    public DashboardSettingRoom(String type, String number, String desc, boolean selected) {
        this.type = type;
        this.number = number;
        this.desc = desc;
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public Type getType() {
        return Type.valueOf(type);
    }

    public String getNumber() {
        return number;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public enum Type {
        SERVICE,
        DEPOSIT,
        CARD,
        LOAN
    }
}
