package com.ellevio.mobilebankansar.model;

/**
 * Card-services top-up charge request for a mobile number; amount in rials.
 */
public class CardServiceChargeTopupBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String amount;
    private String mobile;

    public CardServiceChargeTopupBean(String cardNumber, String cardPass, String cvv2, String expDate, String amount, String mobile) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
        this.mobile = mobile;
    }
}
