package com.ellevio.mobilebankansar.task;

/**
 * Work that TaskRunner runs off the main thread. It is a Runnable, so a task can also be handed
 * to the UI-thread methods.
 */
public interface BackgroundTask extends Runnable {
    @Override
    void run();
}
