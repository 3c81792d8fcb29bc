package com.ellevio.mobilebankansar.model;

import java.io.Serializable;

/**
 * A freeway toll owed by a plate: freeway, traverse time (ms since epoch), amount and bill id.
 */
public class PayWayDetailBean implements Serializable {
    private String freeway;
    private String traverseDate;
    private String amount;
    private String billId;

    public String getFreeway() {
        return freeway;
    }

    public String getTraverseDate() {
        return traverseDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getBillId() {
        return billId;
    }
}
