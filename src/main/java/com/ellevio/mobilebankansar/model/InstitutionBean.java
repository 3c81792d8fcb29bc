package com.ellevio.mobilebankansar.model;

/**
 * An institution that takes payments by a payment id, as the bank lists it: its id and title.
 */
public class InstitutionBean {
    private String title;
    private String id;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
