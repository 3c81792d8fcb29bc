package com.ellevio.mobilebankansar.model;

/**
 * One entry of a services menu: its id, title, icon and the fragment it opens (null where the
 * menu handles the entry itself).
 */
public class CardServiceBean {
    private int id;
    private String title;
    private int res_id;
    private Class fragment;

    public CardServiceBean(int id, String title, int res_id, Class fragment) {
        this.id = id;
        this.title = title;
        this.res_id = res_id;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public int getRes_id() {
        return res_id;
    }

    public Class getFragment() {
        return fragment;
    }
}
