/*
 * Holds the card number, card password, CVV2, expiry date and amount as strings, fixed at
 * construction because this final class has no setters.
 */
package com.ellevio.mobilebankansar.model;

public final class CardServicePayFactorBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String amount;

    /**
     * The arguments are positional strings, so passing expDate and cvv2 in swapped order still
     * compiles.
     */
    public CardServicePayFactorBean(String cardNumber, String cardPass, String cvv2, String expDate, String amount) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardPass() {
        return cardPass;
    }

    public String getCvv2() {
        return cvv2;
    }

    public String getExpDate() {
        return expDate;
    }
}
