package com.ellevio.mobilebankansar.model;

/**
 * The kind of one line of a saved receipt (TransactionLogBean.type). The receipt's TRN_TYPE line
 * carries the name of the transaction kind (CARD_TRN ... TRANSFER, BLOCK_CARD as toString gives it), which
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
    TRANSFER,
    OWNER,
    CHARGE_PIN,
    RECEIPT,
    BALANCE,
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
            case TRANSFER: return "انتقال وجه";
            case OWNER: return "صاحب حساب";
            case CHARGE_PIN: return "رمز شارژ";
            case RECEIPT: return "شماره پیگیری";
            case BALANCE: return "موجودی";
            default: return "مسدودی کارت";
        }
    }
}
