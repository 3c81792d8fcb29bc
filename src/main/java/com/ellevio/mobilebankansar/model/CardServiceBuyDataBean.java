package com.ellevio.mobilebankansar.model;

/**
 * Card-services request to buy an internet package for a mobile number with a card.
 */
public class CardServiceBuyDataBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String mobile;
    private String itemId;
    private String itemName;
    private String price;

    public CardServiceBuyDataBean(String cardNumber, String cardPass, String cvv2, String expDate, String mobile, String itemId, String itemName, String price) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.mobile = mobile;
        this.itemId = itemId;
        this.itemName = itemName;
        this.price = price;
    }
}
