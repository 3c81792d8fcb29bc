package com.ellevio.mobilebankansar.model;

/**
 * Which code an SMS the app waits for carries: a one-time password, a transfer's security ticket,
 * or the security ticket of card services.
 */
public enum SMSCodeType {
    SMS_OTP,
    SMS_SECURITY_TICKET,
    SMS_CARD_SERVICES_SECURITY_TICKET
}
