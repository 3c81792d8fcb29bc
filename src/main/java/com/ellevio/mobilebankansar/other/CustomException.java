/*
 * An exception whose message is always user-facing text. That text is a default no-response string
 * resource, a given message, or a message looked up through the database helper from a service id
 * and an error code.
 */
package com.ellevio.mobilebankansar.other;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.BankException;

public class CustomException extends Exception {
    /**
     * This initializer runs before every constructor body. The no-arg and Throwable constructors
     * therefore report the default text, not the cause's message.
     */
    private String message =
            HamrahBankAnsarApplication.getInstance().getString(R.string.error_no_response);

    public CustomException() {
    }

    public CustomException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * Integer.decode accepts decimal, 0x hex and leading-zero octal, so "010" becomes 8. Any parse
     * or lookup exception falls back to the default text.
     */
    public CustomException(String serviceId, String errorcode) {
        try {
            Integer serviceIDCode = Integer.decode(serviceId);
            Integer errorcodeCode = Integer.decode(errorcode);
            BankException bankException =
                    HamrahBankAnsarApplication.getInstance()
                            .getDatabaseHelper().getmessageException(serviceIDCode, errorcodeCode);
            if (bankException != null) {
                message = bankException.getTextMessage();
            } else message =
                    HamrahBankAnsarApplication.getInstance().getString(R.string.error_no_response);
        } catch (Exception e) {
            message= HamrahBankAnsarApplication.getInstance().getString(R.string.error_no_response);
        }
    }

    public CustomException(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        return message;
    }

    /**
     * Both getMessage and toString return the message field, bypassing the superclass message.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
