package com.ellevio.mobilebankansar.model;

/**
 * Card-services water or power bill inquiry request for one bill id.
 */
public class CardServiceBillInquiryBean {
    private String billId;

    public CardServiceBillInquiryBean(String billId) {
        this.billId = billId;
    }
}
