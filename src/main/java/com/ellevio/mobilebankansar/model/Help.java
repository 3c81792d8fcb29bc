package com.ellevio.mobilebankansar.model;

/**
 * One help page: title, text, menu icon and screenshot drawable.
 */
public class Help {
    private String title;
    private String desc;
    private int icon;
    private int screenshot;

    public Help(String title, String desc, int icon, int screenshot) {
        this.title = title;
        this.desc = desc;
        this.icon = icon;
        this.screenshot = screenshot;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getIcon() {
        return icon;
    }

    public int getScreenshot() {
        return screenshot;
    }
}
