package com.ellevio.mobilebankansar.model;

/**
 * The interval unit of a standing transfer. toString gives the unit as the summary sentence
 * uses it ("every N days/weeks/months").
 */
public enum AutoTransferType {
    DAILY,
    WEEKLY,
    MONTHLY;

    @Override
    public String toString() {
        switch (this) {
            case DAILY: return "روز";
            case WEEKLY: return "هفته";
            default: return "ماه";
        }
    }
}
