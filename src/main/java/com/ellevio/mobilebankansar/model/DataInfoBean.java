package com.ellevio.mobilebankansar.model;

/**
 * An internet package on sale: its display text (key), id and price, how long it lasts, the SIM
 * type it is for, and the mobile prefixes of its operator (comma separated, as DataConfigBean's).
 */
public class DataInfoBean {
    private String key;
    private String id;
    private String price;
    private String durationInHour;
    private String symTypeId;
    private String preNumber;

    public String getKey() {
        return key;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getDurationInHour() {
        return durationInHour;
    }

    public String getSymTypeId() {
        return symTypeId;
    }
}
