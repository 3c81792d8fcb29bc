package com.ellevio.mobilebankansar.model;

/**
 * An internet-package configuration: the mobile number prefixes (comma separated) it applies to.
 */
public class DataConfigBean {
    private String preNumber;

    public String getPreNumber() {
        return preNumber;
    }
}
