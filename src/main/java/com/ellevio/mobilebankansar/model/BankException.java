package com.ellevio.mobilebankansar.model;

/**
 * One row of errorcode.csv: the bank's error code, the service it belongs to and the text shown
 * to the user.
 */
public class BankException extends Exception {
    private final int errorCode;
    private final int service;
    private final String textMessage;

    public BankException(int errorCode, int service, String textMessage) {
        super(textMessage);
        this.errorCode = errorCode;
        this.service = service;
        this.textMessage = textMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getService() {
        return service;
    }

    public String getTextMessage() {
        return textMessage;
    }
}
