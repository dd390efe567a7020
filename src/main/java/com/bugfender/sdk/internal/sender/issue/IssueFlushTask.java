/*
 * Deletes every locally stored issue when run as a Callable; call returns the store's Boolean
 * result from deleteAll for the ISSUE type.
 */
package com.bugfender.sdk.internal.sender.issue;

import com.bugfender.sdk.internal.core.storage.LocalStore;

import java.util.concurrent.Callable;

public class IssueFlushTask implements Callable {

    private final LocalStore store;

    public IssueFlushTask(LocalStore store) {
        this.store = store;
    }

    public Boolean deleteIssues() {
        return store.deleteAll(LocalStore.DataType.ISSUE);
    }

    @Override
    public Object call() {
        return deleteIssues();
    }
}
