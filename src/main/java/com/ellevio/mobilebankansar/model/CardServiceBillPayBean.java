package com.ellevio.mobilebankansar.model;

/**
 * Card-services bill payment request: the card with its PIN, CVV2 and expiry, and the bill to pay.
 * Sent as JSON by BankService.payCardServiceBill.
 */
public class CardServiceBillPayBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String billId;
    private String payId;

    public CardServiceBillPayBean(String cardNumber, String cardPass, String cvv2, String expDate, String billId, String payId) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.billId = billId;
        this.payId = payId;
    }
}
