package com.ellevio.mobilebankansar.model;

import java.util.List;

/**
 * The deposits behind a card, for the Rezvan loan plan.
 */
public class RezvanWithCardResponseBean {
    private List<RezvanDepositBean> depositBeans;

    public List<RezvanDepositBean> getDepositBeans() {
        return depositBeans;
    }
}
