package com.ellevio.mobilebankansar.model;

/**
 * A branch as the bundled branch list (shoab.csv) gives it.
 */
public class Branch {
    private String code;
    private String name;
    private String province;
    private String city;
    private String telephone;
    private String address;
    private String latitude;
    private String longitude;

    public Branch(String code, String name, String province, String city, String telephone, String address, String latitude, String longitude) {
        this.code = code;
        this.name = name;
        this.province = province;
        this.city = city;
        this.telephone = telephone;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
