/*
 * Exception for points that fail a curve check. The constructors build a message naming the
 * coordinates and the curve's toString output, and they accept FlexiBigInt or GF2nElement pairs or
 * three FlexiBigInt coordinates.
 */
package de.velmevik.common.exceptions;

import de.velmevik.common.math.FlexiBigInt;
import de.velmevik.common.math.ellipticcurves.EllipticCurve;
import de.velmevik.common.math.finitefields.GF2nElement;

public class InvalidPointException extends ECException {
    public InvalidPointException() {
	super("InvalidPointException");
    }

    /**
     * @param msg the detail message
     */
    public InvalidPointException(String msg) {
	super(msg);
    }

    public InvalidPointException(FlexiBigInt x, FlexiBigInt y, EllipticCurve e) {
	super("InvalidPointException:\n" + "point (" + x + ", " + y + ") \n"
		+ "is not on curve\n" + "E: " + e.toString());
    }

    public InvalidPointException(GF2nElement x, GF2nElement y, EllipticCurve e) {
	super("InvalidPointException:\n" + "point (" + x + ", " + y + ") \n"
		+ "is not on curve\n" + "E: " + e.toString());
    }

    /**
     * Three-coordinate variant that prints x, y and z together.
     */
    public InvalidPointException(FlexiBigInt x, FlexiBigInt y, FlexiBigInt z,
	    EllipticCurve e) {
	super("InvalidPointException:\n" + "point (" + x + ", " + y + ", " + z
		+ ") \n" + "is not on curve \n" + "E: " + e.toString());
    }
}
