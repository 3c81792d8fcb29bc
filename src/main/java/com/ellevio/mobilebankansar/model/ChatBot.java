package com.ellevio.mobilebankansar.model;

/**
 * One chat-bot message: its text and whether the user asked it (1) or the bot answered (0).
 */
public class ChatBot {
    private String message;
    private int question;

    public ChatBot(String message, int question) {
        this.message = message;
        this.question = question;
    }

    public String getMessage() {
        return message;
    }

    public int isQuestion() {
        return question;
    }
}
