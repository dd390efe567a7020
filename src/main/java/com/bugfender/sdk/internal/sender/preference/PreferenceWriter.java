/*
 * Pushes every key held in the local PreferenceStore to the server as a device key, marking each
 * key as sent once its call succeeds. The outcome is returned in a TaskResult.
 */
package com.bugfender.sdk.internal.sender.preference;

import com.bugfender.sdk.internal.core.error.exception.SdkException;
import com.bugfender.sdk.internal.core.preferences.PreferenceStore;
import com.bugfender.sdk.internal.core.model.ProjectConfig;
import com.bugfender.sdk.internal.core.network.ApiClient;
import com.bugfender.sdk.internal.core.tasks.sender.TaskResult;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class PreferenceWriter implements Callable {

    private final ApiClient apiClient;
    private final PreferenceStore<String> prefs;
    private final ProjectConfig project;

    public PreferenceWriter(ApiClient apiClient, PreferenceStore<String> prefs, ProjectConfig project) {
        this.apiClient = apiClient;
        this.prefs = prefs;
        this.project = project;
    }

    public TaskResult<Boolean> savePreferences() {
        Map<String,?> keyValueMap = prefs.getAll();
        Set<String> keys = keyValueMap.keySet();
        for (String key : keys) {
            try {
                // Values are sent as text through String.valueOf. For example, 3.5f becomes 3.5,
                // and a null value becomes the four-letter text null.
                apiClient.sendDeviceKey(project.getDeviceId(), project.getAppKey(), key, String.valueOf(keyValueMap.get(key)));
                prefs.markSent(key);
            } catch (SdkException e) {
                // A failure stops at that key: keys before it are already marked sent, and the
                // remaining keys are not tried.
                return new TaskResult<>(false, e);
            }
        }
        return new TaskResult<>(true);
    }

    @Override
    public Object call() {
        return savePreferences();
    }
}
