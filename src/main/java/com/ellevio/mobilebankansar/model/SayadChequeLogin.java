/*
 * Groups a mobile number, a cif value and an SSN value. Only cif can change after construction,
 * through setCif.
 */
package com.ellevio.mobilebankansar.model;

public class SayadChequeLogin {
    private String mobileNumber;
    private String cif;
    private String SSN;

    public SayadChequeLogin(String mobileNumber, String cif, String SSN) {
        this.mobileNumber = mobileNumber;
        this.cif = cif;
        this.SSN = SSN;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }
}
