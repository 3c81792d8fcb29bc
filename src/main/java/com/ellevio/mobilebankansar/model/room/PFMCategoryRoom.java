package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A PFM category that transactions are sorted into. type holds a Type name: IN for deposits into
 * the account, OUT for withdrawals, UNKNOWN for the one category new transactions start in. color
 * is "#rrggbb", empty for UNKNOWN.
 */
@Entity(tableName = "pfmcategory")
public class PFMCategoryRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
    public String type;
    public String color;

    public PFMCategoryRoom(String title, String type, String color) {
        this.title = title;
        this.type = type;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unknown or missing text falls back to UNKNOWN.
     */
    public Type getType() {
        try {
            return Type.valueOf(type);
        } catch (Exception e) {
            return Type.UNKNOWN;
        }
    }

    public String getColor() {
        return color;
    }

    /**
     * toString gives the label shown to the user; name() is what the type column stores.
     */
    public enum Type {
        ALL,
        IN,
        OUT,
        UNKNOWN;

        @Override
        public String toString() {
            switch (this) {
                case ALL:
                    return "همه";
                case IN:
                    return "درآمد";
                case OUT:
                    return "هزینه";
                case UNKNOWN:
                    return "نامشخص";
                default:
                    return "";
            }
        }
    }
}
