package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A saved number: a destination card, deposit, IBAN, mobile or loan, a bill or barcode, or a card
 * of the card services. type holds a Type name. A bill may carry a reminder: reminderDate
 * ("yyyy/MM/dd"), repeatInterval in days (0 for once) and reminderJobIds, the JSON array of the
 * scheduled jobs. isUpdated and retryCount track the copy of the favorite into the contacts.
 */
@Entity(tableName = "favorite")
public class FavoriteRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String number;
    public String name;
    public String description;
    /**
     * Package-private so that Kotlin's item.type reads getType(), the Type, not this text.
     */
    String type;
    public boolean isSrc;
    public String reminderDate;
    public String reminderJobIds;
    public int repeatInterval;
    public boolean isUpdated;
    public int retryCount;

    public FavoriteRoom(String number, String name, String description, String type) {
        this.number = number;
        this.name = name;
        this.description = description;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Type getType() {
        return Type.valueOf(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSrc() {
        return isSrc;
    }

    public void setSrc(boolean src) {
        isSrc = src;
    }

    public String getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }

    public String getReminderJobIds() {
        return reminderJobIds;
    }

    public void setReminderJobIds(String reminderJobIds) {
        this.reminderJobIds = reminderJobIds;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    public enum Type {
        CARD,
        DEPOSIT,
        IBAN,
        MOBILE,
        LOAN,
        BILL,
        BILL_GAS,
        BARCODE,
        CARDSERVICE_CARD
    }
}
