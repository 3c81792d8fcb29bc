package com.ellevio.mobilebankansar.model;

/**
 * Card-services loan installment payment request with a card; amount in rials.
 */
public class CardServiceLoanPayBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String amount;
    private String loanNumber;

    public CardServiceLoanPayBean(String cardNumber, String cardPass, String cvv2, String expDate, String amount, String loanNumber) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
        this.loanNumber = loanNumber;
    }
}
