package com.ellevio.mobilebankansar.model;

/**
 * A province of the branch search, as the branch service lists it.
 */
public class ProvinceBean {
    private String name;

    public String getName() {
        return name;
    }
}
