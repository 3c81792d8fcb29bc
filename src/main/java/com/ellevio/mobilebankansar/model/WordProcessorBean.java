package com.ellevio.mobilebankansar.model;

/**
 * A spoken word and the ways a recogniser may hear it.
 */
public class WordProcessorBean {
    private String command;
    private String[] similarWords;

    public WordProcessorBean(String command, String[] similarWords) {
        this.command = command;
        this.similarWords = similarWords;
    }

    public String getCommand() {
        return command;
    }

    public String[] getSimilarWords() {
        return similarWords;
    }
}
