/*
 * Three strings set once at construction. Only smsLifeTime has a getter; currentDate and requestId
 * are stored but never read in this class.
 */
package com.ellevio.mobilebankansar.model;

public class SayadChequeLoginResponse {
    private String currentDate;
    private String smsLifeTime;
    private String requestId;

    public SayadChequeLoginResponse(String currentDate, String smsLifeTime, String requestId) {
        this.currentDate = currentDate;
        this.smsLifeTime = smsLifeTime;
        this.requestId = requestId;
    }

    public String getSmsLifeTime() {
        return smsLifeTime;
    }
}
