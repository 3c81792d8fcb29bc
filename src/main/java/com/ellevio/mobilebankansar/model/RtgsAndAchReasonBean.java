package com.ellevio.mobilebankansar.model;

/**
 * A reason code for SATNA/PAYA transfers (central-bank list): its code name and title.
 */
public class RtgsAndAchReasonBean {
    private String name;
    private String title;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
