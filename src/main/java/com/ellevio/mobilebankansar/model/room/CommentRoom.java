package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A comment the customer sent, with the tracking code the bank gave it and the bank's reply once
 * there is one.
 */
@Entity(tableName = "comment")
public class CommentRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String code;
    public String mobile;
    public String text;
    public String reply;

    public CommentRoom(String code, String mobile, String text, String reply) {
        this.code = code;
        this.mobile = mobile;
        this.text = text;
        this.reply = reply;
    }

    public String getCode() {
        return code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getText() {
        return text;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
