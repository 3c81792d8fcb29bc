/*
 * Holds one fine entry: an amount as a long, plus bill and pay ids, city, date, delivery type,
 * location and type as strings. No constructor or setters are declared, so an instance made
 * through the default constructor returns 0 and null from every getter.
 */
package com.ellevio.mobilebankansar.model;

public class CardServicesRahvarFine {
    private long amount;
    private String bill_id;
    private String city;
    private String date;
    private String delivery_type;
    private String location;
    private String pay_id;
    private String type;

    public long getAmount() {
        return amount;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public String getLocation() {
        return location;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getType() {
        return type;
    }
}
