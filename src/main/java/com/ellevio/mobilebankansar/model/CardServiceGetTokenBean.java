package com.ellevio.mobilebankansar.model;

/**
 * Card-services activation: the mobile number and the one-time code sent to it, exchanged for a token.
 */
public class CardServiceGetTokenBean {
    private String mobile;
    private String code;

    public CardServiceGetTokenBean(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
    }
}
