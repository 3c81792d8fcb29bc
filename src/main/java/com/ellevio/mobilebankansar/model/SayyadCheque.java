/*
 * Mutable data holder for one cheque: amounts, codes and identifiers as strings, states as the
 * enums of this package, and three lists of SayyadChequeHolder. It has only the implicit
 * no-argument constructor, so every field stays null until its setter runs, and callers must
 * null-check before calling toString on an enum field or iterating a list. Setters store
 * references as given and getters return the same objects, so if a caller changes a list after
 * passing it to setHolders, this cheque changes too. No field is validated or derived from
 * another.
 */
package com.ellevio.mobilebankansar.model;

import java.util.List;

public class SayyadCheque {
    /**
     * Kept as text, so nothing here parses the amount or checks its range; a value such as "1,000"
     * is stored and returned unchanged.
     */
    private String amount;
    private String bankCode;
    private SayadChequeBlockStatus blockStatus;
    private String branchCode;
    private SayadChequeMedia chequeMedia;
    private SayadChequeStatus chequeStatus;
    /**
     * Typed by SayyadChequeType, whose toString gives a Persian label; use name() when a stable
     * identifier is needed.
     */
    private SayyadChequeType chequeType;
    private String currency;
    private String description;
    private SayyadChequeDueDate dueDate;
    private SayadChequeGuaranteeStatus guaranteeStatus;
    /**
     * holders, receivers and sayyadHolders are three separate lists of the same element type;
     * nothing here keeps them consistent or removes duplicates between them.
     */
    private List<SayyadChequeHolder> holders;
    /**
     * Despite its name, this field is a SayadChequeLockStatus rather than a boolean, so a lock
     * test compares it against IS_LOCKED.
     */
    private SayadChequeLockStatus locked;
    private  String name;
    private String nationalId;
    /**
     * Personality type of the cheque itself, separate from the personalityType that each
     * SayyadChequeHolder carries.
     */
    private SayyadPersonalityType personalityType;
    private String pervasiveId;
    private List<SayyadChequeHolder> receivers;
    private String sayadId;
    private List<SayyadChequeHolder> sayyadHolders;
    private String serialNumber;
    private String seriesNumber;
    private String sourceIban;

    public String getAmount() {
        return amount;
    }

    public String getBankCode() {
        return bankCode;
    }

    public SayadChequeBlockStatus getBlockStatus() {
        return blockStatus;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public SayadChequeMedia getChequeMedia() {
        return chequeMedia;
    }

    public SayadChequeStatus getChequeStatus() {
        return chequeStatus;
    }

    public SayyadChequeType getChequeType() {
        return chequeType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public SayyadChequeDueDate getDueDate() {
        return dueDate;
    }

    public SayadChequeGuaranteeStatus getGuaranteeStatus() {
        return guaranteeStatus;
    }

    public List<SayyadChequeHolder> getHolders() {
        return holders;
    }

    /**
     * Returns the enum, or null when setLocked was never called.
     */
    public SayadChequeLockStatus getLocked() {
        return locked;
    }

    public String getName() {
        return name;
    }

    public String getNationalId() {
        return nationalId;
    }

    public SayyadPersonalityType getPersonalityType() {
        return personalityType;
    }

    public String getPervasiveId() {
        return pervasiveId;
    }

    public List<SayyadChequeHolder> getReceivers() {
        return receivers;
    }

    public String getSayadId() {
        return sayadId;
    }

    public List<SayyadChequeHolder> getSayyadHolders() {
        return sayyadHolders;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public String getSourceIban() {
        return sourceIban;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBlockStatus(SayadChequeBlockStatus blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setChequeMedia(SayadChequeMedia chequeMedia) {
        this.chequeMedia = chequeMedia;
    }

    public void setChequeStatus(SayadChequeStatus chequeStatus) {
        this.chequeStatus = chequeStatus;
    }

    public void setChequeType(SayyadChequeType chequeType) {
        this.chequeType = chequeType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(SayyadChequeDueDate dueDate) {
        this.dueDate = dueDate;
    }

    public void setGuaranteeStatus(SayadChequeGuaranteeStatus guaranteeStatus) {
        this.guaranteeStatus = guaranteeStatus;
    }

    public void setHolders(List<SayyadChequeHolder> holders) {
        this.holders = holders;
    }

    public void setLocked(SayadChequeLockStatus locked) {
        this.locked = locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public void setPersonalityType(SayyadPersonalityType personalityType) {
        this.personalityType = personalityType;
    }

    public void setPervasiveId(String pervasiveId) {
        this.pervasiveId = pervasiveId;
    }

    /**
     * Stores the caller's list itself, not a copy, and also accepts null.
     */
    public void setReceivers(List<SayyadChequeHolder> receivers) {
        this.receivers = receivers;
    }

    public void setSayadId(String sayadId) {
        this.sayadId = sayadId;
    }

    public void setSayyadHolders(List<SayyadChequeHolder> sayyadHolders) {
        this.sayyadHolders = sayyadHolders;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public void setSourceIban(String sourceIban) {
        this.sourceIban = sourceIban;
    }
}
