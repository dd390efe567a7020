/*
 * Deletes every locally stored log entry when run as a Callable; call returns the Boolean result
 * of the store's deleteAll for the LOG_ENTRY type.
 */
package com.bugfender.sdk.internal.sender.log;

import com.bugfender.sdk.internal.core.storage.LocalStore;

import java.util.concurrent.Callable;

public class LogEntryDeleter implements Callable {

    private final LocalStore store;

    public LogEntryDeleter(LocalStore store) {
        this.store = store;
    }

    public Boolean deleteLogEntries() {
        return store.deleteAll(LocalStore.DataType.LOG_ENTRY);
    }

    @Override
    public Object call() {
        return deleteLogEntries();
    }
}
