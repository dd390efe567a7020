/*
 * Saves one issue into the LocalStore under the ISSUE type when run as a Callable and returns the
 * store's Boolean result. No network call is made here; IssueUploader later reads the pending
 * issues from the store.
 */
package com.bugfender.sdk.internal.sender.issue;

import com.bugfender.sdk.internal.core.model.Issue;
import com.bugfender.sdk.internal.core.storage.LocalStore;

import java.util.concurrent.Callable;

/**
 * It's a call for the LocalStore that stores an Issue
 */
public class IssueSender implements Callable {
    private final LocalStore store;
    private final Issue issue;

    public IssueSender(LocalStore store, Issue issue) {
        this.store = store;
        this.issue = issue;
    }

    public Boolean sendIssue() {
        return store.save(LocalStore.DataType.ISSUE, issue);
    }

    @Override
    public Object call() {
        return sendIssue();
    }
}
