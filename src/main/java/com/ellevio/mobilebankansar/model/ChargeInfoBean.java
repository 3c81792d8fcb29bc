package com.ellevio.mobilebankansar.model;

/**
 * A charge (top-up) option: its name ("operator/amount") and price.
 */
public class ChargeInfoBean {
    private String name;
    private String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
