package com.ellevio.mobilebankansar.model;

/**
 * Card-services request for the holder's name of the destination card before a card-to-card transfer.
 */
public class CardServiceCardOwnerBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String destCardNumber;

    public CardServiceCardOwnerBean(String cardNumber, String cardPass, String cvv2, String expDate, String destCardNumber) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.destCardNumber = destCardNumber;
    }
}
