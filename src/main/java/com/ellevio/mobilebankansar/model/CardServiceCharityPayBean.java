package com.ellevio.mobilebankansar.model;

/**
 * Card-services donation request to one charity (its title and id) with a card.
 */
public class CardServiceCharityPayBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String amount;
    private String charityTitle;
    private String chrId;

    public CardServiceCharityPayBean(String cardNumber, String cardPass, String cvv2, String expDate, String amount, String charityTitle, String chrId) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
        this.charityTitle = charityTitle;
        this.chrId = chrId;
    }
}
