/*
 * Holds one water bill inquiry result as strings: identifiers, owner and address, meter data,
 * previous and current readings, debt and fee figures. The constructor sets all eighteen fields,
 * and each field has a setter. getAmount and getPrevious_debt drop any fractional part by
 * returning the text before the first dot. water_price, waste_water_fee and the other fields come
 * back exactly as stored.
 */
package com.ellevio.mobilebankansar.model;

public class CardServiceWaterBillInquiryResponse {
    private String bill_id;
    private String pay_id;
    private String amount;
    private String file_number;
    private String owner_name;
    private String province;
    private String address;
    private String postal_code;
    private String branch_diameter;
    private String contract_capacity;
    private String previous_date;
    private String current_date;
    private String previous_number;
    private String current_number;
    private String previous_debt;
    private String water_price;
    private String waste_water_fee;
    private String bill_exportation_date;

    /**
     * All eighteen arguments are Strings taken in field order. The previous and current dates and
     * numbers sit next to each other, so swapping them still compiles.
     */
    public CardServiceWaterBillInquiryResponse(String bill_id, String pay_id, String amount, String file_number, String owner_name, String province, String address, String postal_code, String branch_diameter, String contract_capacity, String previous_date, String current_date, String previous_number, String current_number, String previous_debt, String water_price, String waste_water_fee, String bill_exportation_date) {
        this.bill_id = bill_id;
        this.pay_id = pay_id;
        this.amount = amount;
        this.file_number = file_number;
        this.owner_name = owner_name;
        this.province = province;
        this.address = address;
        this.postal_code = postal_code;
        this.branch_diameter = branch_diameter;
        this.contract_capacity = contract_capacity;
        this.previous_date = previous_date;
        this.current_date = current_date;
        this.previous_number = previous_number;
        this.current_number = current_number;
        this.previous_debt = previous_debt;
        this.water_price = water_price;
        this.waste_water_fee = waste_water_fee;
        this.bill_exportation_date = bill_exportation_date;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the text before the first dot when the split yields more than one piece, so
     * "250000.0" becomes "250000". A value with no dot, such as "250000", is returned as is. A
     * null amount throws NullPointerException.
     */
    public String getAmount() {
        // Trailing empty pieces are dropped by split, so "250000." gives a one-element array and
        // is returned with its dot.
        String[] amountSplit = amount.split("\\.");
        if (amountSplit.length > 1)
            return amountSplit[0];
        return amount;
    }

    public String getBill_exportation_date() {
        return bill_exportation_date;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getBranch_diameter() {
        return branch_diameter;
    }

    public String getContract_capacity() {
        return contract_capacity;
    }

    public String getCurrent_date() {
        return current_date;
    }

    public String getCurrent_number() {
        return current_number;
    }

    public String getFile_number() {
        return file_number;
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

    public String getPrevious_date() {
        return previous_date;
    }

    /**
     * Uses the same cut as getAmount, so "-1200.50" returns "-1200"; the sign is kept because only
     * the dot is split on.
     */
    public String getPrevious_debt() {
        String[] amountSplit = previous_debt.split("\\.");
        if (amountSplit.length > 1)
            return amountSplit[0];
        return previous_debt;
    }

    public String getPrevious_number() {
        return previous_number;
    }

    public String getProvince() {
        return province;
    }

    public String getWaste_water_fee() {
        return waste_water_fee;
    }

    /**
     * Not trimmed, so a value such as "500.0" is returned with its decimals.
     */
    public String getWater_price() {
        return water_price;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stores the raw text; the dot cut happens only when getAmount reads it.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBill_exportation_date(String bill_exportation_date) {
        this.bill_exportation_date = bill_exportation_date;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public void setBranch_diameter(String branch_diameter) {
        this.branch_diameter = branch_diameter;
    }

    public void setContract_capacity(String contract_capacity) {
        this.contract_capacity = contract_capacity;
    }

    public void setCurrent_date(String current_date) {
        this.current_date = current_date;
    }

    public void setCurrent_number(String current_number) {
        this.current_number = current_number;
    }

    public void setFile_number(String file_number) {
        this.file_number = file_number;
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

    public void setPrevious_date(String previous_date) {
        this.previous_date = previous_date;
    }

    /**
     * Also stored raw: getPrevious_debt trims at read time, so the field itself keeps any
     * decimals.
     */
    public void setPrevious_debt(String previous_debt) {
        this.previous_debt = previous_debt;
    }

    public void setPrevious_number(String previous_number) {
        this.previous_number = previous_number;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setWaste_water_fee(String waste_water_fee) {
        this.waste_water_fee = waste_water_fee;
    }

    public void setWater_price(String water_price) {
        this.water_price = water_price;
    }
}
