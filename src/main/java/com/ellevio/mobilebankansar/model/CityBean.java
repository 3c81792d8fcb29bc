package com.ellevio.mobilebankansar.model;

/**
 * A city of the branch search, as the branch service lists it.
 */
public class CityBean {
    private String name;

    public String getName() {
        return name;
    }
}
