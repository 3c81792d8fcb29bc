package com.ellevio.mobilebankansar.model;

/**
 * The transfer or purchase an SMS security ticket was asked for; the tabs host hands the code it
 * reads to that screen.
 */
public enum SMSCodeTransactionType {
    NORMAL,
    SATNA,
    PAYA,
    AUTO,
    CARD_TO_CARD,
    CARD_TO_DEPOSIT,
    CHARGE_PIN,
    CHARGE_TOP_UP
}
