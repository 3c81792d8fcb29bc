package com.ellevio.mobilebankansar.model;

/**
 * One line of a saved receipt (the JSON array in TransactionLogRoom.description): its type and value.
 */
public class TransactionLogBean {
    public TransactionLogType type;
    public String value;

    public TransactionLogBean(TransactionLogType type, String value) {
        this.type = type;
        this.value = value;
    }
}
