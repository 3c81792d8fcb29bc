package com.app.contacts.sync.utils;

/**
 * Told when ContactsBackgroundSync has copied the favorites into the contacts and loaded them
 * (also after a failure, so the caller can go on).
 */
public interface ContactsCallback {
    void contactsSynced();
}
