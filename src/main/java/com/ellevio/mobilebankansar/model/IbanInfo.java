package com.ellevio.mobilebankansar.model;

/**
 * An owner of an IBAN (sheba) as the bank reports it: first name and family name.
 */
public class IbanInfo {
    private String name;
    private String fname;

    public IbanInfo(String name, String fname) {
        this.name = name;
        this.fname = fname;
    }

    public String getName() {
        return name;
    }

    public String getFname() {
        return fname;
    }
}
