/*
 * Paper or digital form of a cheque. toString gives each form a Persian label for display.
 */
package com.ellevio.mobilebankansar.model;

public enum SayadChequeMedia {
    PAPER,
    DIGITAL;

    @Override
    public String toString() {
        switch (this) {
            case PAPER: return "کاغذی";
            case DIGITAL: return "دیجیتالی";
            default: return "";
        }
    }
}
