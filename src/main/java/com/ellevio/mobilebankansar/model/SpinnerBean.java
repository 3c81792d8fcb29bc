package com.ellevio.mobilebankansar.model;

/**
 * A spinner item: the text shown (key) and the value it stands for.
 */
public class SpinnerBean {
    private String key;
    private String value;

    public SpinnerBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
