package com.ellevio.mobilebankansar.model;

/**
 * A charity that takes donations: its id, name, title and the deposit number it is paid into.
 */
public class CharityInfoBean {
    private String chrId;
    private String name;
    private String title;
    private String number;

    public String getChrId() {
        return chrId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }
}
