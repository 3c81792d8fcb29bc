package com.ellevio.mobilebankansar.model;

/**
 * A comment or complaint sent to the bank: sender's name and mobile, the branch it concerns, the text.
 */
public class CommentBean {
    private String name;
    private String mobile;
    private String branchCode;
    private String desc;

    public CommentBean(String name, String mobile, String branchCode, String desc) {
        this.name = name;
        this.mobile = mobile;
        this.branchCode = branchCode;
        this.desc = desc;
    }
}
