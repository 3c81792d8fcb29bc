package com.ellevio.mobilebankansar.model;

/**
 * The chat-bot's answer to a message.
 */
public class GetChatBotResponseBean {
    private String body;

    public String getBody() {
        return body;
    }
}
