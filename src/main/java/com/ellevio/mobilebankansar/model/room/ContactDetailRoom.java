package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One number of a contact (mobile, card, IBAN, deposit or loan); uid is the bank's id of the
 * detail, contactId the uid of its contact, type a ContactDetailType name.
 */
@Entity(tableName = "contactdetail")
public class ContactDetailRoom {

    @NonNull
    @PrimaryKey
    public String uid = "";
    public String contactId;
    public String type;
    public String value;
    public String title;
    public String description;

    public String getUid() {
        return uid;
    }

    public String getContactId() {
        return contactId;
    }

    public ContactDetailType getType() {
        return ContactDetailType.valueOf(type);
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * toString gives the label shown to the user; name() is what the type column stores.
     */
    public enum ContactDetailType {
        MOBILE,
        CARD,
        IBAN,
        DEPOSIT,
        LOAN;

        @Override
        public String toString() {
            switch (this) {
                case MOBILE:
                    return "موبایل";
                case CARD:
                    return "کارت";
                case IBAN:
                    return "شبا";
                case DEPOSIT:
                    return "سپرده";
                case LOAN:
                    return "تسهیلات";
                default:
                    return "";
            }
        }
    }
}
