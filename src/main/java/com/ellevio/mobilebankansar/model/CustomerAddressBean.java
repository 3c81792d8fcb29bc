package com.ellevio.mobilebankansar.model;

/**
 * One of the customer's addresses on file, offered when a deposit is opened.
 */
public class CustomerAddressBean {
    private String title;
    private String address;
    private String postalCode;
}
