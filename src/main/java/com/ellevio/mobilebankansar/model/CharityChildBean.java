package com.ellevio.mobilebankansar.model;

/**
 * A charity that card services can pay to: its id and title.
 */
public class CharityChildBean {
    private String chrId;
    private String title;

    public String getChrId() {
        return chrId;
    }

    public String getTitle() {
        return title;
    }
}
