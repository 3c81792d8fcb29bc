package com.ellevio.mobilebankansar.model;

import java.util.List;

/**
 * The bank's list of accepted destination card numbers, one entry per bank.
 */
public class CardNumbersBean {
    private List<CardNumberBean> pubSrvCardNumberRes;

    public List<CardNumberBean> getPubSrvCardNumberRes() {
        return pubSrvCardNumberRes;
    }
}
