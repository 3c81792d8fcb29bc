package com.ellevio.mobilebankansar.model;

/**
 * Asks the branch service for the branches, ATMs and cashless points near a position.
 */
public class BranchRequestBean {
    private String latitude;
    private String longitude;

    public BranchRequestBean(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
