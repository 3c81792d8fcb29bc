/*
 * Holds one power bill inquiry result: owner, bill and pay identifiers, amount, date, location
 * fields and usage totals. Unlike the gas and water results, amount is a long, so its getter
 * returns the number as stored with no text trimming. Every field has a getter and a setter, and
 * the constructor sets all twelve.
 */
package com.ellevio.mobilebankansar.model;

public class CardServicePowerBillInquiryResponse {
    private String owner_name;
    private String bill_id;
    private String pay_id;
    /**
     * Because this is a primitive, it is never null, and a zero amount looks the same as one that
     * was passed as 0.
     */
    private long amount;
    private String date;
    private String address;
    private String province;
    private String city;
    private String activity_type;
    private String postal_code;
    private String total_day;
    private String total_consumption;

    /**
     * The argument order differs from the gas result: owner_name comes first, and amount comes
     * fourth and is taken as a long.
     */
    public CardServicePowerBillInquiryResponse(String owner_name, String bill_id, String pay_id, long amount, String date, String address, String province, String city, String activity_type, String postal_code, String total_day, String total_consumption) {
        this.owner_name = owner_name;
        this.bill_id = bill_id;
        this.pay_id = pay_id;
        this.amount = amount;
        this.date = date;
        this.address = address;
        this.province = province;
        this.city = city;
        this.activity_type = activity_type;
        this.postal_code = postal_code;
        this.total_day = total_day;
        this.total_consumption = total_consumption;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public String getAddress() {
        return address;
    }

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

    public String getOwner_name() {
        return owner_name;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getProvince() {
        return province;
    }

    /**
     * total_consumption and total_day stay strings, so any arithmetic on them needs parsing by the
     * reader.
     */
    public String getTotal_consumption() {
        return total_consumption;
    }

    public String getTotal_day() {
        return total_day;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Accepts any long, including negative values, with no range check.
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTotal_consumption(String total_consumption) {
        this.total_consumption = total_consumption;
    }

    public void setTotal_day(String total_day) {
        this.total_day = total_day;
    }
}
