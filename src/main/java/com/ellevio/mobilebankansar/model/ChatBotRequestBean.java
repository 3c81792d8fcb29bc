package com.ellevio.mobilebankansar.model;

/**
 * One message the user sends to the chat-bot in an open session.
 */
public class ChatBotRequestBean {
    private String text;
    private String sessionId;

    public ChatBotRequestBean(String text, String sessionId) {
        this.text = text;
        this.sessionId = sessionId;
    }
}
