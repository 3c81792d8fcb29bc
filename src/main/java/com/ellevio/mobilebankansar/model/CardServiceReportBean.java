/*
 * Pairs a factor id with an OTP, both fixed at construction and read through getters; this final
 * class has no setters.
 */
package com.ellevio.mobilebankansar.model;

public final class CardServiceReportBean {
    private String factor_id;
    private String otp;

    public CardServiceReportBean(String factor_id, String otp) {
        this.factor_id = factor_id;
        this.otp = otp;
    }

    public String getFactor_id() {
        return factor_id;
    }

    public String getOtp() {
        return otp;
    }
}
