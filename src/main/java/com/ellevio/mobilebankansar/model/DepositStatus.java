package com.ellevio.mobilebankansar.model;

/**
 * The status a deposit list is loaded and stored under; the name is the value kept in the
 * deposit table and sent to the bank.
 */
public enum DepositStatus {
    OPEN
}
