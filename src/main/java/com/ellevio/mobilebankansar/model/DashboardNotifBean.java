package com.ellevio.mobilebankansar.model;

/**
 * A card on the dashboard's notification pager. type: 0 last login, 1 the bank's recommendation,
 * 2 a new feature (with the fragment that shows it), 3 and 4 other announcements.
 */
public class DashboardNotifBean {
    private int type;
    private String desc;
    private FeatureBean feature;
    private RecommendBean recommend;

    public DashboardNotifBean(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public FeatureBean getFeature() {
        return feature;
    }

    public RecommendBean getRecommend() {
        return recommend;
    }

    public void setFeature(FeatureBean feature) {
        this.feature = feature;
    }

    public void setRecommend(RecommendBean recommend) {
        this.recommend = recommend;
    }
}
