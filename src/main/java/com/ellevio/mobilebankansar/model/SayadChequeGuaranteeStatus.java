/*
 * Five states of a cheque's guarantee process. toString maps every constant to a Persian sentence
 * for display, so code that needs the identifier must use name(), which is also what valueOf
 * expects.
 */
package com.ellevio.mobilebankansar.model;

public enum  SayadChequeGuaranteeStatus {
    NO_GUARANTEE,
    IN_PROGRESS,
    EXPIRED,
    CONFIRMED_BY_ALL,
    REJECTED;

    @Override
    public String toString() {
        switch (this) {
            case NO_GUARANTEE:return "بدون ضمانت";
            case IN_PROGRESS:return "فرایند ضمانت در حال انجام است.";
            case EXPIRED:return "فرایند ضمانت ناتمام مانده و منقضی شده است.";
            case REJECTED:return "فرایند انجام ضمانت با عدم تایید بعضی از ضمانت کننده ها به اتمام رسیده است.";
            // The two literals are joined into one sentence at compile time.
            case CONFIRMED_BY_ALL:return "فرایند ضمانت" +
                    " به انجام رسیده است و توسط تمام ضمانت کننده ها تایید شده است.";
            default:return "";
        }
    }
}
