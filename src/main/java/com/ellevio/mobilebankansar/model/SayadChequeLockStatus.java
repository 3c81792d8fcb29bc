/*
 * Two lock states, NOT_LOCKED and IS_LOCKED, each shown to users through toString as a Persian
 * phrase.
 */
package com.ellevio.mobilebankansar.model;

public enum SayadChequeLockStatus {
    NOT_LOCKED,
    IS_LOCKED;

    @Override
    public String toString() {
        switch (this) {
            case NOT_LOCKED:return "قفل نمی باشد.";
            case IS_LOCKED:return "قفل می باشد.";
            default:return "";
        }
    }
}
