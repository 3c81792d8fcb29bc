package com.ellevio.mobilebankansar.model;

/**
 * Card-services request for the owner of a loan before paying its installment with a card.
 */
public class CardServiceLoanOwnerBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String amount;
    private String loanNumber;

    public CardServiceLoanOwnerBean(String cardNumber, String cardPass, String cvv2, String expDate, String amount, String loanNumber) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
        this.loanNumber = loanNumber;
    }
}
