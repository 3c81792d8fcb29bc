package com.ellevio.mobilebankansar.model;

/**
 * Asks for the Rezvan loan periods that can be chosen for one deposit.
 */
public class RezvanCardGetDatesBean {
    private String depoNumber;

    public RezvanCardGetDatesBean(String depoNumber) {
        this.depoNumber = depoNumber;
    }
}
