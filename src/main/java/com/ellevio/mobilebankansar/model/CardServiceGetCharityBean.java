package com.ellevio.mobilebankansar.model;

/**
 * Card-services request for the charity list of one application type (e.g. "CHARITY_APP").
 */
public class CardServiceGetCharityBean {
    private String type;

    public CardServiceGetCharityBean(String type) {
        this.type = type;
    }
}
