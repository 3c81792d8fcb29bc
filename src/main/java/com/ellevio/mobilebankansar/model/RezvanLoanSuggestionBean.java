package com.ellevio.mobilebankansar.model;

/**
 * The bank's Rezvan loan suggestions for a period, or a message why there are none.
 */
public class RezvanLoanSuggestionBean {
    private String message;
    private RezvanSuggestionBean[] rezvanSugestionsResList;

    public String getMessage() {
        return message;
    }

    public RezvanSuggestionBean[] getRezvanSugestionsResList() {
        return rezvanSugestionsResList;
    }
}
