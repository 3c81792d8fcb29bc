/*
 * Carries a mobile number and a code, fixed at construction and exposed through no getters or
 * setters.
 */
package com.ellevio.mobilebankansar.model;

public class SayadChequeActivation {
    private String mobileNumber;
    private String code;
    public SayadChequeActivation(String mobileNumber, String code) {
        this.mobileNumber = mobileNumber;
        this.code = code;
    }
}
