package com.ellevio.mobilebankansar.model;

import java.io.Serializable;

/**
 * A new feature announced on the dashboard: the fragment that shows it and its title.
 */
public class FeatureBean implements Serializable {
    private Class fragment;
    private String title;

    public FeatureBean(Class fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Class getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
