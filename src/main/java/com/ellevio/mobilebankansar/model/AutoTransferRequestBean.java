package com.ellevio.mobilebankansar.model;

import java.util.List;

/**
 * A standing transfer as the user set it up: amount, destination and source deposit, first date,
 * interval length and type, number of transfers, and the dates they fall on.
 */
public class AutoTransferRequestBean {
    private String amount;
    private String destination;
    private String source;
    private String date;
    private String length;
    private AutoTransferType type;
    private String count;
    private List<ChangeLogBean> changeLogBeans;

    public AutoTransferRequestBean(String amount, String destination, String source, String date, String length, AutoTransferType type, String count, List<ChangeLogBean> changeLogBeans) {
        this.amount = amount;
        this.destination = destination;
        this.source = source;
        this.date = date;
        this.length = length;
        this.type = type;
        this.count = count;
        this.changeLogBeans = changeLogBeans;
    }

    public String getAmount() {
        return amount;
    }

    public String getDestination() {
        return destination;
    }

    public String getSource() {
        return source;
    }

    public String getDate() {
        return date;
    }

    public String getLength() {
        return length;
    }

    public AutoTransferType getType() {
        return type;
    }

    public String getCount() {
        return count;
    }

    public List<ChangeLogBean> getChangeLogBeans() {
        return changeLogBeans;
    }
}
