/*
 * Immutable pair of a mobile number and a national code, both set in the constructor and exposed
 * only through getters.
 */
package com.ellevio.mobilebankansar.model;

public final class CardServiceGetFactorIdBean {
    private String mobile;
    private String national_code;

    public CardServiceGetFactorIdBean(String mobile, String national_code) {
        this.mobile = mobile;
        this.national_code = national_code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNational_code() {
        return national_code;
    }
}
