package com.ellevio.mobilebankansar.model;

/**
 * Card-services gas bill inquiry request for one subscription (bill) id.
 */
public class CardServiceGasBillInquiryBean {
    private String billId;

    public CardServiceGasBillInquiryBean(String billId) {
        this.billId = billId;
    }
}
