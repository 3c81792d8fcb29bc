package com.ellevio.mobilebankansar.model;

/**
 * Card-services traffic-fine inquiry request for one saved plate or barcode number.
 */
public class CardServiceCarPenaltyInquiryBean {
    private String number;

    public CardServiceCarPenaltyInquiryBean(String number) {
        this.number = number;
    }
}
