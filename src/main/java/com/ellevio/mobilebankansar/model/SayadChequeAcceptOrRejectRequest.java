package com.ellevio.mobilebankansar.model;

/**
 * Accepts or rejects a Sayyad cheque transferred to the user.
 */
public class SayadChequeAcceptOrRejectRequest {
    private String userId;
    private boolean accept;
    private String sayadId;
    private String iban;
    private String description;
    private String token;

    public SayadChequeAcceptOrRejectRequest(String userId, boolean accept, String sayadId, String iban, String description, String token) {
        this.userId = userId;
        this.accept = accept;
        this.sayadId = sayadId;
        this.iban = iban;
        this.description = description;
        this.token = token;
    }
}
