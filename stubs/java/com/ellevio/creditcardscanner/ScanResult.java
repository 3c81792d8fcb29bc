// Stand-in for the card scanner module (com.ellevio.creditcardscanner), which is not in the
// sources: the result of one card scan, as delivered in the scanner's result Intent.
package com.ellevio.creditcardscanner;

public final class ScanResult {

    /** The card number read from the card, digits only. */
    public final String cardNumber;

    public ScanResult(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
