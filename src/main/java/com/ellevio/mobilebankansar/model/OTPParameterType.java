package com.ellevio.mobilebankansar.model;

/**
 * The kind of a value sent with a one-time-code (dynamic password) request; the name travels
 * to the bank.
 */
public enum OTPParameterType {
    PAN,
    DEPOSIT_NUMBER,
    MOBILE,
    TEXT
}
