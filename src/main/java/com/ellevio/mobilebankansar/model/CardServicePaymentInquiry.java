package com.ellevio.mobilebankansar.model;

/**
 * Card-services inquiry of a past payment by bill id and reference (tracking) number.
 */
public class CardServicePaymentInquiry {
    private String billId;
    private String refId;

    public CardServicePaymentInquiry(String billId, String refId) {
        this.billId = billId;
        this.refId = refId;
    }
}
