package com.ellevio.mobilebankansar.model;

/**
 * What a payment screen shows of the bills it pays: their title and total amount.
 */
public class BillInfo {
    public String type;
    public String amount;

    public BillInfo(String type, String amount) {
        this.type = type;
        this.amount = amount;
    }
}
