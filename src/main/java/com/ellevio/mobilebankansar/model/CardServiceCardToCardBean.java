package com.ellevio.mobilebankansar.model;

/**
 * Card-services card-to-card transfer request; amount in rials.
 */
public class CardServiceCardToCardBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String amount;
    private String destCardNumber;

    public CardServiceCardToCardBean(String cardNumber, String cardPass, String cvv2, String expDate, String amount, String destCardNumber) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
        this.destCardNumber = destCardNumber;
    }
}
