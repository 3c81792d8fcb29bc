package com.ellevio.mobilebankansar.model;

import java.util.ArrayList;

/**
 * The changes of one app version, for the change-log screen.
 */
public class ChangeLogNewBean {
    private String versionName;
    private ArrayList<ChangeLogBean> changeLogBeans;

    public ChangeLogNewBean(String versionName, ArrayList<ChangeLogBean> changeLogBeans) {
        this.versionName = versionName;
        this.changeLogBeans = changeLogBeans;
    }

    public String getVersionName() {
        return versionName;
    }

    public ArrayList<ChangeLogBean> getChangeLogBeans() {
        return changeLogBeans;
    }
}
