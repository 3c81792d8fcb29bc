package com.ellevio.mobilebankansar.error;

import android.content.Context;

import com.ellevio.mobilebankansar.model.BankException;
import com.ellevio.mobilebankansar.other.ErrorCodesLoader;

/**
 * A failed bank call. Unchecked, as the callers catch it around any code, with or without a
 * bank call inside. The message is the text shown to the user.
 */
public class ServiceException extends RuntimeException {
    /** Code of the general error in errorcode.csv, used when a code has no row of its own. */
    public static final int GENERAL_ERROR = 1000;

    private int errorCode = GENERAL_ERROR;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The text for the bank's error code, read from errorcode.csv; an unknown code gets the
     * general error's text.
     */
    public ServiceException(Context context, int errorCode) {
        super(textFor(context, errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static String textFor(Context context, int errorCode) {
        String general = null;
        for (BankException bankException : ErrorCodesLoader.getInstance(context).getBankExceptions()) {
            if (bankException.getErrorCode() == errorCode) {
                return bankException.getTextMessage();
            }
            if (bankException.getErrorCode() == GENERAL_ERROR) {
                general = bankException.getTextMessage();
            }
        }
        return general;
    }
}
