package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A contact of the customer as the bank keeps it; uid is the bank's id of the contact.
 */
@Entity(tableName = "contact")
public class ContactRoom {

    @NonNull
    @PrimaryKey
    public String uid = "";
    public String name;
    public String family;
    public String email;
    public String phone;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
