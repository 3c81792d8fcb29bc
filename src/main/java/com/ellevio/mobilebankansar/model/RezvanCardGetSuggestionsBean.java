package com.ellevio.mobilebankansar.model;

/**
 * Asks for the Rezvan loan suggestions of a period (from/to dates) of one process.
 */
public class RezvanCardGetSuggestionsBean {
    private String fromDate;
    private String toDate;
    private String id;
    private String startProcessInstanceId;

    public RezvanCardGetSuggestionsBean(String fromDate, String toDate, String id, String startProcessInstanceId) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.id = id;
        this.startProcessInstanceId = startProcessInstanceId;
    }
}
