/*
 * Uploads the issues pending in the LocalStore to the server under the current session, creating a
 * remote session first when needed. Each issue is stamped with the session's remote id and the app
 * key before sending. Pending issues are cleared only after every send went through. The outcome
 * and any error come back in a TaskResult.
 */
package com.bugfender.sdk.internal.sender.issue;

import com.bugfender.sdk.internal.core.error.exception.SdkException;
import com.bugfender.sdk.internal.core.model.AppInfo;
import com.bugfender.sdk.internal.core.model.Issue;
import com.bugfender.sdk.internal.core.model.Session;
import com.bugfender.sdk.internal.core.network.ApiClient;
import com.bugfender.sdk.internal.core.storage.LocalStore;
import com.bugfender.sdk.internal.core.tasks.sender.TaskResult;

import java.util.List;
import java.util.concurrent.Callable;

public class IssueUploader implements Callable {
    private final LocalStore store;
    private final ApiClient apiClient;
    private final String appKey;

    public IssueUploader(LocalStore store, ApiClient apiClient, String appKey) {
        this.store = store;
        this.apiClient = apiClient;
        this.appKey = appKey;
    }

    public TaskResult<Boolean> uploadIssues() {
        Session session = store.getCurrentSession();
        List<Issue> issueList = store.getPendingEntries(LocalStore.DataType.ISSUE);
        // With no pending issues, the task reports success without contacting the server or
        // creating a session.
        if (issueList.size() > 0) {
            if (session.getRemoteId() <= 0L) {
                try {
                    long newRemoteSessionId = apiClient.createSession(session);
                    session.setRemoteId(newRemoteSessionId);
                    store.setCurrentRemoteSessionId(newRemoteSessionId);
                } catch (SdkException e) {
                    return new TaskResult<>(false, e);
                }
            }
            boolean success = false;
            for (Issue i : issueList) {
                i.setSessionId((int) session.getRemoteId());
                i.setApp(new AppInfo(appKey));
                try {
                    apiClient.sendIssue(i);
                    success = true;
                } catch (SdkException e) {
                    return new TaskResult<>(false, e);
                }
            }

            // The list is non-empty here, so reaching this line means every issue was sent.
            if (success)
                store.clearSent(LocalStore.DataType.ISSUE);

            return new TaskResult<>(success);
        } else {
            return new TaskResult<>(true);
        }
    }

    @Override
    public Object call() {
        return uploadIssues();
    }
}
