package com.ellevio.mobilebankansar.model;

/**
 * A voice command: the screen id it opens and the phrase that calls it.
 */
public class VoiceCommandBean {
    private int id;
    private String command;

    public VoiceCommandBean(int id, String command) {
        this.id = id;
        this.command = command;
    }

    public int getId() {
        return id;
    }

    public String getCommand() {
        return command;
    }
}
