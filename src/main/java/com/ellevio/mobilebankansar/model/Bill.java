package com.ellevio.mobilebankansar.model;

/**
 * A bill in a payment list: bill id, pay id, its type (title) and amount.
 */
public class Bill {
    private String billId;
    private String payId;
    private String type;
    private String amount;

    public Bill(String billId, String payId, String type, String amount) {
        this.billId = billId;
        this.payId = payId;
        this.type = type;
        this.amount = amount;
    }

    public String getBillId() {
        return billId;
    }

    public String getPayId() {
        return payId;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }
}
