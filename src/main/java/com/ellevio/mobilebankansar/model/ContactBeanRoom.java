package com.ellevio.mobilebankansar.model;

import java.util.List;

/**
 * A contact with its details, as the contacts screen lists it (built from ContactRoom and its
 * ContactDetailRoom rows).
 */
public class ContactBeanRoom {
    public String id;
    public String name;
    public String family;
    public String email;
    public String phone;
    public List<ContactDetailBeanRoom> contactDetails;

    public ContactBeanRoom(String id, String name, String family, String email, String phone, List<ContactDetailBeanRoom> contactDetails) {
        this.id = id;
        this.name = name;
        this.family = family;
        this.email = email;
        this.phone = phone;
        this.contactDetails = contactDetails;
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

    public List<ContactDetailBeanRoom> getContactDetails() {
        return contactDetails;
    }
}
