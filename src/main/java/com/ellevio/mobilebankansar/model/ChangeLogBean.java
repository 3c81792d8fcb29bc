package com.ellevio.mobilebankansar.model;

/**
 * One line of a change log or of a list of dates. A title line (type 1) heads a group; every line
 * made from a text alone is a plain one (type 0).
 */
public class ChangeLogBean {
    private int type;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public ChangeLogBean(String desc) {
        this.desc = desc;
    }

    public boolean isTitle() {
        return type == 1;
    }
}
