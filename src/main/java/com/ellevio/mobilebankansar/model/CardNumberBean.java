package com.ellevio.mobilebankansar.model;

/**
 * The card numbers (BIN prefixes) of one bank that card services accept as a destination.
 */
public class CardNumberBean {
    private String[] cardNumber;

    public String[] getCardNumber() {
        return cardNumber;
    }
}
