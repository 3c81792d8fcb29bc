package com.ellevio.mobilebankansar.model;

/**
 * Rezvan loan estimate without a deposit: amount in rials, repayment period in months, rate in percent and the plan type.
 */
public class RezvanWithoutDepositBean {
    private String amount;
    private int period;
    private int rate;
    private int type;

    public RezvanWithoutDepositBean(String amount, int period, int rate, int type) {
        this.amount = amount;
        this.period = period;
        this.rate = rate;
        this.type = type;
    }
}
