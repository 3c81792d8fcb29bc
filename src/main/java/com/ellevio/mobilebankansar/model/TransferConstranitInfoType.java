package com.ellevio.mobilebankansar.model;

/**
 * The transfer kind whose limits (e.g. the minimum amount that needs a security ticket) are asked
 * of the bank; the name travels to the bank.
 */
public enum TransferConstranitInfoType {
    NormalTransfer,
    Rtgs,
    AutoTransfer
}
