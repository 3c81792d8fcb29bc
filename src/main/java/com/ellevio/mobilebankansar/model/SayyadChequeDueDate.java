package com.ellevio.mobilebankansar.model;

/**
 * The due date of a Sayyad cheque, as "yyyy/mm/dd".
 */
public class SayyadChequeDueDate {
    private String date;

    public SayyadChequeDueDate() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
