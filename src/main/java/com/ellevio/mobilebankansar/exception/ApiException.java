package com.ellevio.mobilebankansar.exception;

/**
 * A failed call to the branch web service.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
