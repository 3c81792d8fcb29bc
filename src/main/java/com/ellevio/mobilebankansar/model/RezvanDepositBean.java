package com.ellevio.mobilebankansar.model;

import java.io.Serializable;

/**
 * A deposit behind a card, as the Rezvan plan lists it.
 */
public class RezvanDepositBean implements Serializable {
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
