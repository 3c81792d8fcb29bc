package com.ellevio.mobilebankansar.model;

/**
 * A deposit behind a card, as the Rezvan plan lists it.
 */
public class RezvanDepositBean {
    private String depoNumber;
    private String title;
    private String balance;

    public String getDepoNumber() {
        return depoNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getBalance() {
        return balance;
    }
}
