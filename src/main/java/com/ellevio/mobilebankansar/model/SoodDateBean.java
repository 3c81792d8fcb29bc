package com.ellevio.mobilebankansar.model;

/**
 * A spinner item: a title and the day or count it stands for.
 */
public class SoodDateBean {
    private String title;
    private int day;

    public SoodDateBean(String title, int day) {
        this.title = title;
        this.day = day;
    }

    public String getTitle() {
        return title;
    }

    public int getDay() {
        return day;
    }
}
