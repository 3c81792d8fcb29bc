package com.ellevio.mobilebankansar.model;

/**
 * The kind of one line of a saved receipt (TransactionLogBean.type). The receipt's TRN_TYPE line
 * carries the name of the transaction kind (CARD_TRN ... BLOCK_CARD as toString gives it), which
 * the archive filter looks for; the other constants label a receipt line.
 */
public enum TransactionLogType {
    TRN_TYPE,
    FRM,
    TO,
    AMOUNT,
    CARD_TRN,
    CHARGE,
    BILL,
    CHARITY,
    LOAN,
    BILL_FINE,
    DATA,
    BLOCK_CARD;

    @Override
    public String toString() {
        switch (this) {
            case TRN_TYPE: return "نوع تراکنش";
            case FRM: return "از";
            case TO: return "به";
            case AMOUNT: return "مبلغ";
            case CARD_TRN: return "کارت به کارت";
            case CHARGE: return "خرید شارژ";
            case BILL: return "پرداخت قبض";
            case CHARITY: return "نیکوکاری";
            case LOAN: return "پرداخت قسط";
            case BILL_FINE: return "پرداخت جریمه";
            case DATA: return "بسته اینترنت";
            default: return "مسدودی کارت";
        }
    }
}
