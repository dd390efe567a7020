/*
 * Persists one log event into the LocalStore under the LOG_ENTRY type when run as a Callable and
 * returns the store's Boolean result. LogEntryUploader later reads the pending entries from the
 * store and uploads them.
 */
package com.bugfender.sdk.internal.sender.log;

import com.bugfender.sdk.internal.core.model.Event;
import com.bugfender.sdk.internal.core.storage.LocalStore;

import java.util.concurrent.Callable;

/**
 * It's a call for the LocalStore that stores an LogEntry
 */
public class LogEntrySender implements Callable {
    private final LocalStore store;
    private final Event logEntry;

    public LogEntrySender(LocalStore store, Event logEntry) {
        this.store = store;
        this.logEntry = logEntry;
    }

    public Boolean sendLogEntry() {
        return store.save(LocalStore.DataType.LOG_ENTRY, logEntry);
    }

    @Override
    public Object call() {
        return sendLogEntry();
    }
}
