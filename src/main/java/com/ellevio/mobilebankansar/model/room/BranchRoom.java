package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A branch of the bank, keyed by its branch code. activity is the branch's working state code
 * (0 to 3); cityId points at a CityRoom.
 */
@Entity(tableName = "branch")
public class BranchRoom {

    @PrimaryKey
    public int code;
    public String name;
    public String address;
    public String telephone;
    public String fax;
    public String managerName;
    public String postalCode;
    public int cityId;
    public int activity;
    public double latitude;
    public double longitude;
    public boolean hasAniCard;
    public boolean hasQueueSystem;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getFax() {
        return fax;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public int getCityId() {
        return cityId;
    }

    public int getActivity() {
        return activity;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isHasAniCard() {
        return hasAniCard;
    }

    public boolean isHasQueueSystem() {
        return hasQueueSystem;
    }
}
