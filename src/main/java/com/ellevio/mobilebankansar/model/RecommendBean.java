package com.ellevio.mobilebankansar.model;

import java.io.Serializable;

/**
 * The bank's deposit recommendation for the customer: deposit type code, description, minimum amount
 * and whether deposit and withdrawal are allowed (counts above zero).
 */
public class RecommendBean implements Serializable {
    private String code;
    private String desc;
    private String amount;
    private String deposit;
    private String withdraw;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getAmount() {
        return amount;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getWithdraw() {
        return withdraw;
    }
}
