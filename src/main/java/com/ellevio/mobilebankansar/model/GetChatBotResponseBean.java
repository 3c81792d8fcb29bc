package com.ellevio.mobilebankansar.model;

/**
 * The chat-bot's answer to a message: a body holding the reply messages, each with its text.
 */
public class GetChatBotResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private Message[] msg;

        public Message[] getMsg() {
            return msg;
        }
    }

    public static class Message {
        private String data;

        public String getData() {
            return data;
        }
    }
}
