package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The branches, ATMs and cashless points shown on the map, handed to the map and AR screens as the
 * "locations" extra. A list the branch service did not send stays null.
 */
public class MapLocationsBean implements Parcelable {
    private List<BranchBean> branchBeans;
    private List<AtmBean> atmBeans;
    private List<AtmBean> cashlessBeans;

    public MapLocationsBean(List<BranchBean> branchBeans, List<AtmBean> atmBeans, List<AtmBean> cashlessBeans) {
        this.branchBeans = branchBeans;
        this.atmBeans = atmBeans;
        this.cashlessBeans = cashlessBeans;
    }

    protected MapLocationsBean(Parcel in) {
        branchBeans = in.createTypedArrayList(BranchBean.CREATOR);
        atmBeans = in.createTypedArrayList(AtmBean.CREATOR);
        cashlessBeans = in.createTypedArrayList(AtmBean.CREATOR);
    }

    public static final Creator<MapLocationsBean> CREATOR = new Creator<MapLocationsBean>() {
        @Override
        public MapLocationsBean createFromParcel(Parcel in) {
            return new MapLocationsBean(in);
        }

        @Override
        public MapLocationsBean[] newArray(int size) {
            return new MapLocationsBean[size];
        }
    };

    public List<BranchBean> getBranchBeans() {
        return branchBeans;
    }

    public List<AtmBean> getAtmBeans() {
        return atmBeans;
    }

    public List<AtmBean> getCashlessBeans() {
        return cashlessBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as null, and createTypedArrayList reads it back as null.
        dest.writeTypedList(branchBeans);
        dest.writeTypedList(atmBeans);
        dest.writeTypedList(cashlessBeans);
    }
}
