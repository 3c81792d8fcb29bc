package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card on the dashboard's notification pager. type: 0 last login, 1 the bank's recommendation,
 * 2 a new feature (with the fragment that shows it), 3 and 4 other announcements.
 */
public class DashboardNotifBean implements Parcelable {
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

    protected DashboardNotifBean(Parcel in) {
        type = in.readInt();
        desc = in.readString();
        feature = (FeatureBean) in.readSerializable();
        recommend = (RecommendBean) in.readSerializable();
    }

    public static final Creator<DashboardNotifBean> CREATOR = new Creator<DashboardNotifBean>() {
        @Override
        public DashboardNotifBean createFromParcel(Parcel in) {
            return new DashboardNotifBean(in);
        }

        @Override
        public DashboardNotifBean[] newArray(int size) {
            return new DashboardNotifBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(desc);
        dest.writeSerializable(feature);
        dest.writeSerializable(recommend);
    }
}
