/*
 * Exception whose message names a value a and a modulus p and states that a is not a quadratic
 * residue mod p.
 */
package de.velmevik.common.exceptions;

import de.velmevik.common.math.FlexiBigInt;

public class NoQuadraticResidueException extends ECException {
    /**
     * Leaves the message unset.
     */
    public NoQuadraticResidueException() {
    }

    public NoQuadraticResidueException(FlexiBigInt a, FlexiBigInt p) {
	super("NoQuadraticResidueException:\n" + "a = " + a
		+ " is not" + "a quadratic residue mod p = " + p + ".");
    }
}
