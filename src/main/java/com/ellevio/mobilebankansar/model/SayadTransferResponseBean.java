/*
 * Wraps a single SayadTransferEnum result. The no-argument constructor leaves the result null, so
 * callers of getResult must handle null.
 */
package com.ellevio.mobilebankansar.model;

public class SayadTransferResponseBean {
    private SayadTransferEnum result;

    public SayadTransferResponseBean() {

    }

    public SayadTransferResponseBean(SayadTransferEnum result) {
        this.result = result;
    }

    public SayadTransferEnum getResult() {
        return result;
    }

}
