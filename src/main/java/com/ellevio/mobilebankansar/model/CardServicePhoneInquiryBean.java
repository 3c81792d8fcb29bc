/*
 * Holds a phone number and a midterm flag set by the constructor; it has no getters.
 */
package com.ellevio.mobilebankansar.model;

public class CardServicePhoneInquiryBean {
    private String phone;
    private boolean midterm;

    public CardServicePhoneInquiryBean(String phone, boolean midterm) {
        this.phone = phone;
        this.midterm = midterm;
    }
}
