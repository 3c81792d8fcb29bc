/*
 * Wraps a single factor id, set in the constructor and read through its getter.
 */
package com.ellevio.mobilebankansar.model;

public final class CardServiceRetryOtpBean {
    private String factor_id;

    public CardServiceRetryOtpBean(String factor_id) {
        this.factor_id = factor_id;
    }

    public String getFactor_id() {
        return factor_id;
    }
}
