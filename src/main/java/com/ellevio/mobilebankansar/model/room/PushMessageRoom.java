package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A push message kept for the inbox. date is the arrival time in milliseconds, as text; url is
 * empty when the message carries no link.
 */
@Entity(tableName = "pushmessage")
public class PushMessageRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
    public String desc;
    public String url;
    public String date;

    public PushMessageRoom(String title, String desc, String url, String date) {
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    public boolean hasLink() {
        return url != null && url.length() > 0;
    }
}
