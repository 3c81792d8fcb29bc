/*
 * Carries the inputs for transferring a cheque: sayadSession, sayadId, signers, description,
 * destination IBAN, receivers and cif, all strings fixed by the constructor. It has no amount or
 * due date fields, and every field is read only through its getter.
 */
package com.ellevio.mobilebankansar.model;

public class CardServisesSayadChequeTransferRequestBean {
    private String sayadSession;
    private String sayadId;
    private String signers;
    private String description;
    private String destinationIban;
    private String receivers;
    private String cif;

    /**
     * Takes seven positional String arguments in field order, with signers third, between sayadId
     * and description.
     */
    public CardServisesSayadChequeTransferRequestBean(String sayadSession, String sayadId, String signers, String description, String destinationIban, String receivers, String cif) {
        this.sayadSession = sayadSession;
        this.sayadId = sayadId;
        this.signers = signers;
        this.description = description;
        this.destinationIban = destinationIban;
        this.receivers = receivers;
        this.cif = cif;
    }

    public String getCif() {
        return cif;
    }

    public String getDescription() {
        return description;
    }

    public String getDestinationIban() {
        return destinationIban;
    }

    public String getReceivers() {
        return receivers;
    }

    public String getSayadId() {
        return sayadId;
    }

    public String getSayadSession() {
        return sayadSession;
    }

    public String getSigners() {
        return signers;
    }
}
