package com.ellevio.mobilebankansar.model;

/**
 * Asks for the bank's reply to a comment sent before, by the sender's mobile and the comment's tracking code.
 */
public class CommentReplyBean {
    private String mobile;
    private String code;

    public CommentReplyBean(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
    }
}
