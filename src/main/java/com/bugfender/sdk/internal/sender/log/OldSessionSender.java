/*
 * Drains every session kept in the LocalStore: it uploads the session's issues, log entries and
 * crash records, then deletes the session locally. Sessions with nothing stored are deleted at
 * once. Sessions dated 30 days or more before now are deleted without upload. Each session is
 * handled in its own try block, so one failure does not stop the others. Crash records go through
 * the shared CrashReportSender.
 */
package com.bugfender.sdk.internal.sender.log;

import android.util.Log;

import com.bugfender.sdk.internal.core.model.AppInfo;
import com.bugfender.sdk.internal.core.model.Issue;
import com.bugfender.sdk.internal.core.model.Session;
import com.bugfender.sdk.internal.core.error.exception.SessionException;
import com.bugfender.sdk.internal.core.network.ApiClient;
import com.bugfender.sdk.internal.core.network.http.exception.OfflineException;
import com.bugfender.sdk.internal.core.storage.LocalStore;
import com.bugfender.sdk.internal.core.tasks.sender.TaskResult;
import com.bugfender.sdk.internal.sender.crash.CrashReportSender;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * This class sends all the pending sessions and their data.
 * If a session is to be sent, but exceeds the maximum age or fails, it is deleted.
 */
public class OldSessionSender implements Callable {

    private final ApiClient apiClient;
    private final LocalStore store;
    private final String appKey;
    private final CrashReportSender crashSender;

    public OldSessionSender(ApiClient apiClient, LocalStore store, String appKey, CrashReportSender crashSender) {
        this.apiClient = apiClient;
        this.store = store;
        this.appKey = appKey;
        this.crashSender = crashSender;
    }

    public TaskResult<Boolean> sendOldSessions() {
        try {
            boolean atLeastOneSentBefore30Days = false;
            List<Session> sessionList = store.getSessions();

            int sentCount = 0;
            for (Session session : sessionList) {
                try {
                    List<Object> logEntryList = store.getSessionEntries(LocalStore.DataType.LOG_ENTRY, session);
                    List<Issue> issueList = store.getSessionEntries(LocalStore.DataType.ISSUE, session);
                    List<String> crashData = store.getSessionEntries(LocalStore.DataType.CRASHES, session);

                    // Empty sessions are removed but not counted in sentCount.
                    if (logEntryList.isEmpty() && issueList.isEmpty() && crashData.isEmpty()) {
                        store.deleteSession(session.getLocalId());
                    } else {
                        // The remote session is created before the age check, so a stale session
                        // still gets a server id just before it is discarded.
                        if (session.getRemoteId() <= 0) {
                            long newRemoteSessionId = apiClient.createSession(session);
                            session.setRemoteId(newRemoteSessionId);
                            store.setRemoteSessionId(session.getLocalId(), newRemoteSessionId);
                        }

                        // sessions older than 30 days are discarded instead of sent
                        final long MAX_OLD_SESSION_MS = TimeUnit.DAYS.toMillis(30);
                        Date estimatedServerTime = new Date();
                        Date oldSessionEndTime = session.getDate();
                        // Compares the device clock with the session date. A session dated 10 days
                        // ago is sent; one dated 31 days ago falls to the else branch and is
                        // deleted unsent.
                        if (estimatedServerTime.getTime() - oldSessionEndTime.getTime() < MAX_OLD_SESSION_MS) {
                            if (!issueList.isEmpty()) {
                                for (Issue i : issueList) {
                                    i.setSessionId(session.getRemoteId());
                                    i.setApp(new AppInfo(appKey));
                                    apiClient.sendIssue(i);
                                }
                            }

                            if (!logEntryList.isEmpty()) {
                                apiClient.sendLogs(session.getRemoteId(), logEntryList);
                            }

                            if (!crashData.isEmpty()) {
                                // The returned count is ignored. sendCrashes deletes its own crash
                                // records, and the whole session is deleted right after.
                                crashSender.sendCrashes(session, crashData);
                            }

                            store.deleteSession(session.getLocalId());

                            sentCount++;
                        } else {
                            store.deleteSession(session.getLocalId());
                        }
                    }
                } catch (Exception e) {
                    Log.e("Bugfender SDK", "There was a problem sending the old session " + session.getLocalId());
                    // Session and offline errors keep the session stored for a later run. Any
                    // other exception deletes it together with its data.
                    if (!(e instanceof SessionException) && !(e instanceof OfflineException)) {
                        store.deleteSession(session.getLocalId());
                    }
                }
            }

            // Success needs an empty session list or at least one upload. Three sessions that were
            // all empty or all too old give sentCount 0 and false, even though each of them was
            // deleted.
            boolean success = sessionList.size() == 0 || sentCount > 0 || atLeastOneSentBefore30Days;
            return new TaskResult<>(success);
        } catch (Exception e) {
            return new TaskResult<>(false, e);
        }
    }

    @Override
    public Object call() {
        return sendOldSessions();
    }
}
