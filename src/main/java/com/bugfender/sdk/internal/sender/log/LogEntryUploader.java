/*
 * Uploads all pending log entries of the current session in one batch, first getting a remote
 * session id from the server if the session has none. The pending entries are cleared once the
 * batch is accepted. Success, or the error that stopped the run, is returned in a TaskResult.
 * Every failure path returns false rather than throwing.
 */
package com.bugfender.sdk.internal.sender.log;

import com.bugfender.sdk.internal.core.error.exception.SdkException;
import com.bugfender.sdk.internal.core.error.exception.SessionException;
import com.bugfender.sdk.internal.core.model.Session;
import com.bugfender.sdk.internal.core.network.ApiClient;
import com.bugfender.sdk.internal.core.network.http.exception.OfflineException;
import com.bugfender.sdk.internal.core.storage.LocalStore;
import com.bugfender.sdk.internal.core.tasks.sender.TaskResult;

import java.util.List;
import java.util.concurrent.Callable;

public class LogEntryUploader implements Callable {
    private final LocalStore store;
    private final ApiClient apiClient;

    public LogEntryUploader(LocalStore store, ApiClient apiClient) {
        this.store = store;
        this.apiClient = apiClient;
    }

    public TaskResult<Boolean> uploadLogEntries() {
        try {
            Session session = store.getCurrentSession();
            List<Object> logEntryList = store.getPendingEntries(LocalStore.DataType.LOG_ENTRY);
            // The remote session is created before the entry count is checked, so even a run with
            // no entries registers the session with the server.
            if (session.getRemoteId() <= 0L) {
                try {
                    long newRemoteSessionId = apiClient.createSession(session);
                    session.setRemoteId(newRemoteSessionId);
                    store.setCurrentRemoteSessionId(newRemoteSessionId);
                } catch (SdkException e) {
                    // Session errors are not printed, while other SDK errors are. Either way the
                    // run ends with false and the error.
                    if (!(e instanceof SessionException)) {
                        e.printStackTrace();
                    }
                    return new TaskResult<>(false, e);
                }
            }
            if (logEntryList.size() > 0) {
                try {
                    long sessionID = session.getRemoteId();
                    apiClient.sendLogs(sessionID, logEntryList);
                    // The result reports whether the local clear succeeded, so a batch the server
                    // accepted can still yield false.
                    boolean success = store.clearSent(LocalStore.DataType.LOG_ENTRY);
                    return new TaskResult<>(success);
                } catch (SdkException e) {
                    if (!(e instanceof SessionException)) {
                        e.printStackTrace();
                    }
                    return new TaskResult<>(false, e);
                }
            } else {
                return new TaskResult<>(true);
            }
        } catch (Throwable e) {
            if (!(e instanceof SessionException) || !(e instanceof OfflineException)) {
                e.printStackTrace();
            }
            return new TaskResult<>(false, e);
        }
    }

    @Override
    public Object call() {
        return uploadLogEntries();
    }
}
