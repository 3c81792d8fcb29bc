/*
 * Three cheque types, each given a Persian display label by toString, while name() still returns
 * the constant identifier.
 */
package com.ellevio.mobilebankansar.model;

public enum SayyadChequeType {
    NORMAL,
    BANK,
    CIPHERED;

    @Override
    public String toString() {
        switch (this) {
            case NORMAL: return "معمولی";
            case BANK: return "بانکی";
            case CIPHERED: return "رمز دار";
            default: return "";
        }
    }
}
