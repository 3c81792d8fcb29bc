package com.ellevio.mobilebankansar.model;

/**
 * A Rezvan loan period the customer can choose: start and end date, id and process id.
 */
public class RezvanDatesBean {
    private String id;
    private String startDate;
    private String endDate;
    private String startProcessInstanceId;

    public String getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartProcessInstanceId() {
        return startProcessInstanceId;
    }
}
