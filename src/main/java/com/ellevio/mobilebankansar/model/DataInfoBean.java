package com.ellevio.mobilebankansar.model;

/**
 * An internet package on sale: its display text (key), id and price.
 */
public class DataInfoBean {
    private String key;
    private String id;
    private String price;

    public String getKey() {
        return key;
    }
}
