package com.ellevio.mobilebankansar.utils;

import java.util.ArrayList;

/**
 * Collects request values and returns them as comma-separated clear text,
 * optionally preceded by a prefix
 */

public final class RequestParams {

    private ArrayList<String> values = new ArrayList<>();
    private String prefix = "";


    public String buildPayload() {
        String clear = String.format("%s,%s,", values.get(0), values.get(1));
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 2; i < values.size(); i++) {
            if (i == values.size() - 1) {
                sBuffer.append(values.get(i));
            } else {
                sBuffer.append(values.get(i)+",");
            }
        }
        AppUtils.logDebug("clear = " + (clear + sBuffer.toString()));
        return clear + sBuffer.toString();
    }

    public void add(String value) {
        values.add(value);
    }

    public String buildPayloadWithPrefix() {

        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {
            if (i == values.size() - 1) {
                sBuffer.append(values.get(i));
            } else {
                sBuffer.append(values.get(i)+",");
            }
        }
        AppUtils.logDebug("clear = " + (sBuffer.toString()));
        return prefix + "," + sBuffer.toString();
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return String.valueOf(values);
    }

}
