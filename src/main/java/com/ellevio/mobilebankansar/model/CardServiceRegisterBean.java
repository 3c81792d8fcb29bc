package com.ellevio.mobilebankansar.model;

/**
 * Card-services activation request for a mobile number; the bank answers with a one-time code by SMS.
 */
public class CardServiceRegisterBean {
    private String mobile;

    public CardServiceRegisterBean(String mobile) {
        this.mobile = mobile;
    }
}
