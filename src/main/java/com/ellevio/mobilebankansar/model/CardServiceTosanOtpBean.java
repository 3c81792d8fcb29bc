/*
 * Pairs a pay id with a factor id, both set once in the constructor, which takes pay_id before
 * factor_id.
 */
package com.ellevio.mobilebankansar.model;

public final class CardServiceTosanOtpBean {
    private String pay_id;
    private String factor_id;

    public CardServiceTosanOtpBean(String pay_id, String factor_id) {
        this.pay_id = pay_id;
        this.factor_id = factor_id;
    }

    public String getFactor_id() {
        return factor_id;
    }

    public String getPay_id() {
        return pay_id;
    }
}
