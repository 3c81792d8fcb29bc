package com.ellevio.mobilebankansar.model;

/**
 * The deposit, card and IBAN that money sent to a mobile number goes to ("-" where none is set).
 */
public class MobileTransferBean {
    private String mobile;
    private String deposit;
    private String iban;
    private String card;

    public MobileTransferBean() {
    }

    public MobileTransferBean(String mobile, String deposit, String iban, String card) {
        this.mobile = mobile;
        this.deposit = deposit;
        this.iban = iban;
        this.card = card;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getIban() {
        return iban;
    }

    public String getCard() {
        return card;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
