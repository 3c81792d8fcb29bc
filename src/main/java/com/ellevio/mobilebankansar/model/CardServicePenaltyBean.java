package com.ellevio.mobilebankansar.model;

/**
 * Card-services traffic-fine payment request: the fine's bill and pay ids, the payer's mobile and e-mail, and the card.
 */
public class CardServicePenaltyBean {
    private String billId;
    private String payId;
    private String mobile;
    private String email;
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;

    public CardServicePenaltyBean(String billId, String payId, String mobile, String email, String cardNumber, String cardPass, String cvv2, String expDate) {
        this.billId = billId;
        this.payId = payId;
        this.mobile = mobile;
        this.email = email;
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
    }
}
