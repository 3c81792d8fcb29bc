package com.ellevio.mobilebankansar.model;

/**
 * The bank's answer to a payment inquiry: whether the payment went through, its amount and date.
 */
public class CardServicePaymentInquiryBean {
    private boolean success;
    private String amount;
    private String transactionDate;

    public boolean isSuccess() {
        return success;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionDate() {
        return transactionDate;
    }
}
