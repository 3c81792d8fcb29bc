package com.ellevio.mobilebankansar.model;

/**
 * One drawer menu item: id, title, icon and whether it is the selected one.
 */
public class NavigationDrawerBean {
    private int id;
    private String title;
    private int icon;
    private boolean selected;

    public NavigationDrawerBean(int id, String title, int icon, boolean selected) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
