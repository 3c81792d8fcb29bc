/*
 * Immutable holder of three strings (an expiry time, a session id and a request id) that the
 * constructor sets once and the getters read back. Each value is stored as given, so null or
 * unparsed time text passes through unchanged.
 */
package com.ellevio.mobilebankansar.model;

public class SayadChequeActivationResponse {
    private String expTime;
    private String sayadSessionId;
    private String requestId;

    public SayadChequeActivationResponse(String expTime, String sayadSessionId, String requestId) {
        this.expTime = expTime;
        this.sayadSessionId = sayadSessionId;
        this.requestId = requestId;
    }

    public String getExpTime() {
        return expTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSayadSessionId() {
        return sayadSessionId;
    }

}
