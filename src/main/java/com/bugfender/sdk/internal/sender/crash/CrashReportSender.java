/*
 * Uploads stored crash records to the server, either for every stored session through
 * sendAllCrashes or for one session's list through sendCrashes, which OldSessionSender also calls.
 * Each crash string is parsed as JSON and produces two uploads: a log event of type D tagged
 * bf_issue, and a crash issue. Both carry the same freshly generated id, so the log line points to
 * the issue. The number of crashes uploaded comes back in a TaskResult.
 */
package com.bugfender.sdk.internal.sender.crash;

import com.bugfender.sdk.internal.core.error.exception.SdkException;
import com.bugfender.sdk.internal.core.device.IdGenerator;
import com.bugfender.sdk.internal.core.device.info.DeviceInfo;
import com.bugfender.sdk.internal.core.model.AppInfo;
import com.bugfender.sdk.internal.core.model.Config;
import com.bugfender.sdk.internal.core.model.Event;
import com.bugfender.sdk.internal.core.model.Issue;
import com.bugfender.sdk.internal.core.model.Session;
import com.bugfender.sdk.internal.core.network.ApiClient;
import com.bugfender.sdk.internal.core.storage.LocalStore;
import com.bugfender.sdk.internal.core.tasks.sender.TaskResult;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportSender implements Callable {
    
    private final LocalStore store;
    private final ApiClient apiClient;
    private final String appKey;
    private final Config settings;
    private final DeviceInfo deviceInfo;
    
    public CrashReportSender(LocalStore store, ApiClient apiClient, String appKey, DeviceInfo deviceInfo, Config settings) {
        this.store = store;
        this.apiClient = apiClient;
        this.appKey = appKey;
        this.settings = settings;
        this.deviceInfo = deviceInfo;
    }
    
    /**
     * Returns 0 at once when crash reporting is off in the Config. Otherwise it sums the
     * per-session counts: a session with two crash strings, one of them malformed, plus a session
     * with none gives 1.
     */
    public TaskResult<Integer> sendAllCrashes() {
        int sendCount = 0;
        boolean submitCrashes = settings.isCrashReportingEnabled();
        
        if (submitCrashes) {
            List<Session> openSessionsList = store.getSessions();
            for (Session session : openSessionsList) {
                List<String> crashData = store.getSessionEntries(LocalStore.DataType.CRASHES, session);
                TaskResult<Integer> result = sendCrashes(session, crashData);
                sendCount += result.getValue();
            }
        }
        return new TaskResult<>(sendCount);
    }

    public TaskResult<Integer> sendCrashes(Session session, List<String> data) {
        int sendCount = 0;
        if (data.size() > 0) {
            // A remote id of zero or below means no server session exists yet, so one is created
            // and its id is also saved against the local id. If creation fails, nothing is sent
            // and the crashes stay stored.
            if (session.getRemoteId() <= 0L) {
                try {
                    long newRemoteSessionId = apiClient.createSession(session);
                    session.setRemoteId(newRemoteSessionId);
                    store.setRemoteSessionId(session.getLocalId(), newRemoteSessionId);
                } catch (SdkException e) {
                    return new TaskResult<>(sendCount);
                }
            }
            for (String jsonString : data) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Missing fields fall back to defaults: the title Crash Report, raw {}, an
                    // empty message and the current time as the date.
                    String title = jsonObject.optString("title", "Crash Report");
                    String raw = jsonObject.optString("raw", "{}");
                    String message = jsonObject.optString("message", "");
                    long date = jsonObject.optLong("date", new Date().getTime());
                    // The same key becomes both the event text and the issue id, which is how the
                    // log entry and the issue refer to each other.
                    UUID key = IdGenerator.generate(deviceInfo.getDeviceId());
                    long remoteSessionId = session.getRemoteId();

                    // log entry that references the crash issue by its id
                    Event event = new Event.Builder().setType(Event.EventType.D.getValue())
                            .setTag("bf_issue")
                            .setText(key.toString())
                            .setDate(new Date(date)).build();
                    apiClient.sendLogs(remoteSessionId, Collections.singletonList(event));

                    Issue issue = Issue.builder()
                            .setId(key)
                            .setTitle(title)
                            .setRaw(raw)
                            .setMessage(message)
                            .setSessionId(remoteSessionId)
                            .setApp(new AppInfo(appKey))
                            .setType("crash").build();

                    apiClient.sendIssue(issue);

                    sendCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs only if no API call threw. An exception other than JSONException leaves the
            // method first, and this session's crashes stay stored.
            store.deleteCrashes(session.getLocalId());
        }

        return new TaskResult<>(sendCount);
    }

    @Override
    public Object call() {
        return sendAllCrashes();
    }
}
