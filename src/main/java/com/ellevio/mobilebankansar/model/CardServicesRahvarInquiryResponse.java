/*
 * Holds a total amount, an array of fines and a plate number; getFine_list hands out the array
 * itself, not a copy.
 */
package com.ellevio.mobilebankansar.model;

public class CardServicesRahvarInquiryResponse {
    private long amount;

    private CardServicesRahvarFine[] fine_list;

    private String plate_number;

    public long getAmount() {
        return amount;
    }

    public CardServicesRahvarFine[] getFine_list() {
        return fine_list;
    }

    public String getPlate_number() {
        return plate_number;
    }
}
