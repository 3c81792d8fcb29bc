/*
 * Three person types, LEGAL, ACTUAL and SPECIAL, used by SayyadCheque and SayyadChequeHolder.
 * toString returns Persian labels, while name() gives the identifiers.
 */
package com.ellevio.mobilebankansar.model;

public enum SayyadPersonalityType {
    LEGAL,
    ACTUAL,
    SPECIAL;

    @Override
    public String toString() {
        switch (this) {
            case LEGAL: return "حقوقی";
            case ACTUAL: return "حقیقی";
            case SPECIAL: return "خاص";
            default: return "";
        }
    }
}
