/*
 * Holds card credentials, bill identifiers, a total amount and a plate number given at
 * construction, with getters for every field except plate_number.
 */
package com.ellevio.mobilebankansar.model;

public class CardServicePayWayChargeWithIdBean {
    private String cardNumber;
    private String cardPass;
    private String cvv2;
    private String expDate;
    private String billIds;
    private String totalAmount;
    private String plate_number;

    public CardServicePayWayChargeWithIdBean(String cardNumber, String cardPass, String cvv2, String expDate, String billIds, String totalAmount, String plate_number) {
        this.cardNumber = cardNumber;
        this.cardPass = cardPass;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.billIds = billIds;
        this.totalAmount = totalAmount;
        this.plate_number = plate_number;
    }

    /**
     * Returns totalAmount, since this class has no field named amount.
     */
    public String getAmount() {
        return totalAmount;
    }

    /**
     * Returns the billIds string as stored, in whatever form it was passed to the constructor.
     */
    public String getBillId() {
        return billIds;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardPass() {
        return cardPass;
    }

    public String getCvv2() {
        return cvv2;
    }

    public String getExpDate() {
        return expDate;
    }
}
