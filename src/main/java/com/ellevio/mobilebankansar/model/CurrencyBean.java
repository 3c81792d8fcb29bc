package com.ellevio.mobilebankansar.model;

/**
 * A currency exchange rate: code, name, buying and selling price.
 */
public class CurrencyBean {
    private String code;
    private String name;
    private String buy;
    private String sell;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getBuy() {
        return buy;
    }

    public String getSell() {
        return sell;
    }
}
