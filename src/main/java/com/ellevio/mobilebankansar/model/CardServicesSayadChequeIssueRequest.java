/*
 * Carries the inputs for issuing a cheque as strings: sayadSession, sayadId, description, amount,
 * due date, serial and series numbers, destination IBAN, receivers and cif. The constructor sets
 * these values once, and they are only read afterwards, since no setters exist.
 */
package com.ellevio.mobilebankansar.model;

public class CardServicesSayadChequeIssueRequest {
    private String sayadSession;
    private String sayadId;
    private String description;
    private String amount;
    private String dueDate;
    private String serialNumber;
    private String seriesNumber;
    private String destinationIban;
    private String receivers;
    private String cif;

    /**
     * Takes ten positional String arguments. serialNumber and seriesNumber are adjacent and look
     * alike, so passing them swapped compiles without error.
     */
    public CardServicesSayadChequeIssueRequest(String sayadSession, String sayadId, String description, String amount, String dueDate, String serialNumber, String seriesNumber, String destinationIban, String receivers, String cif) {
        this.sayadSession = sayadSession;
        this.sayadId = sayadId;
        this.description = description;
        this.amount = amount;
        this.dueDate = dueDate;
        this.serialNumber = serialNumber;
        this.seriesNumber = seriesNumber;
        this.destinationIban = destinationIban;
        this.receivers = receivers;
        this.cif = cif;
    }

    /**
     * amount is returned as unparsed text, with no dot trimming, unlike the bill inquiry results.
     */
    public String getAmount() {
        return amount;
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

    public String getDueDate() {
        return dueDate;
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

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }
}
