package com.ellevio.mobilebankansar.model;

import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;

/**
 * One detail of a contact (a card, deposit, IBAN, loan or mobile number), built from a
 * ContactDetailRoom row.
 */
public class ContactDetailBeanRoom {
    public String contactId;
    public String id;
    public ContactDetailRoom.ContactDetailType type;
    public String value;
    public String title;
    public String description;

    public ContactDetailBeanRoom(String contactId, String id, ContactDetailRoom.ContactDetailType type, String value, String title, String description) {
        this.contactId = contactId;
        this.id = id;
        this.type = type;
        this.value = value;
        this.title = title;
        this.description = description;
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
}
