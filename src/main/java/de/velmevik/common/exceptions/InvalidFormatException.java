package de.velmevik.common.exceptions;

/**
 * The point, stored within the byte array, has a wrong format.
 */
public class InvalidFormatException extends ECException {
    private final static String diagnostic = "The byte array, storing the "
	    + "point, has the wrong format";

    public InvalidFormatException() {
	super(diagnostic);
    }

    /**
     * @param msg additional detail appended to the diagnostic message
     */
    public InvalidFormatException(String msg) {
	// msg follows the fixed diagnostic after ": ".
	super(diagnostic + ": " + msg);
    }

    /**
     * type is the leading encoding byte; the message lists the accepted values. A byte prints as
     * signed decimal.
     */
    public InvalidFormatException(byte type) {
	super("diagnostic:\n"
		+ type
		+ " is an invalid type of pointrepresentation:\n"
		+ "\t2, 3: compressed form,\n" + "\t4: uncompressed form\n"
		+ "\t6, 7: hybrid form");
    }
}
