package com.ellevio.mobilebankansar.model;

/**
 * Card-services request for the Rezvan loan plan of the deposits behind a card.
 */
public class CardServiceRezvanWithCardBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;

    public CardServiceRezvanWithCardBean(String cardNumber, String cardPass, String cvv2, String expDate) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
    }
}
