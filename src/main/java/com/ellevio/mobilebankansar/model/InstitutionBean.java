package com.ellevio.mobilebankansar.model;

/**
 * An institution that takes payments by its institutional id.
 */
public class InstitutionBean {
    private String title;
    private String id;

    public String getTitle() {
        return title;
    }
}
