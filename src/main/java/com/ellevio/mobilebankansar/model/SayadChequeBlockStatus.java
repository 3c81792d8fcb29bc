/*
 * Four blocking states of a cheque. toString turns each constant into a fixed Persian description
 * for display, while name() still gives the constant's identifier.
 */
package com.ellevio.mobilebankansar.model;

public enum SayadChequeBlockStatus {
    NOT_BLOCKED,
    TEMPORARILY_BLOCKED,
    PERMANENTLY_BLOCKED,
    REMOVED_BLOCKED;

    @Override
    public String toString() {
        switch (this) {
            case NOT_BLOCKED:return "مسدود نمی باشد.";
            case TEMPORARILY_BLOCKED:return "به طور موقت مسدود است.";
            case PERMANENTLY_BLOCKED:return "به طور دایم مسدود است.";
            case REMOVED_BLOCKED:return "مسدودی حذف شده است.";
            // Reached only if a constant is added without its own case, which then yields an empty
            // label.
            default:return "";
        }
    }
}
