package com.ellevio.mobilebankansar.model;

/**
 * Card-services request to block a card, authorised by its PIN, CVV2 and expiry.
 */
public class CardServiceBlockCardBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;

    public CardServiceBlockCardBean(String cardNumber, String cardPass, String cvv2, String expDate) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
    }
}
