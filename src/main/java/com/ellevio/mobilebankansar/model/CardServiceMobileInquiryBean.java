/*
 * Holds a mobile number and a midterm flag set by the constructor; it has no getters.
 */
package com.ellevio.mobilebankansar.model;

public class CardServiceMobileInquiryBean {
    private String mobile;
    private boolean midterm;

    public CardServiceMobileInquiryBean(String mobile, boolean midterm) {
        this.mobile = mobile;
        this.midterm = midterm;
    }
}
