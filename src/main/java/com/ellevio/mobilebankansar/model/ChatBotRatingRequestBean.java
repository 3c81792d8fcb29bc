package com.ellevio.mobilebankansar.model;

/**
 * The user's rating of a chat-bot session, with an optional comment.
 */
public class ChatBotRatingRequestBean {
    private String rating;
    private String sessionId;
    private String comment;

    public ChatBotRatingRequestBean(String rating, String sessionId, String comment) {
        this.rating = rating;
        this.sessionId = sessionId;
        this.comment = comment;
    }
}
