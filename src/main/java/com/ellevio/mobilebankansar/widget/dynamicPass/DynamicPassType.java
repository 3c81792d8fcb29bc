package com.ellevio.mobilebankansar.widget.dynamicPass;

/**
 * What the one-time password is asked for; its name goes to the bank as the request type.
 */
public enum DynamicPassType {
    BALANCE_INQUIRY,
    PAYMENT,
    TRANSFER_TO
}
