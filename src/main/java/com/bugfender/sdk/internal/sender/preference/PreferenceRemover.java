/*
 * Removes one device key in two steps. It first sends the key to the server with a null value, and
 * only if that call succeeds does it remove the key from the local PreferenceStore and return that
 * result.
 */
package com.bugfender.sdk.internal.sender.preference;

import com.bugfender.sdk.internal.core.error.exception.SdkException;
import com.bugfender.sdk.internal.core.preferences.PreferenceStore;
import com.bugfender.sdk.internal.core.model.ProjectConfig;
import com.bugfender.sdk.internal.core.network.ApiClient;

import java.util.concurrent.Callable;

public class PreferenceRemover implements Callable {

    private final PreferenceStore<String> prefs;
    private final ApiClient apiClient;
    private final ProjectConfig project;
    private String key;

    public PreferenceRemover(PreferenceStore<String> prefs, ApiClient apiClient, ProjectConfig project, String key) {
        this.prefs = prefs;
        this.apiClient = apiClient;
        this.project = project;
        this.key = key;
    }

    public Boolean removePreference() {
        try {
            apiClient.sendDeviceKey(project.getDeviceId(), project.getAppKey(), key, null);
            return prefs.remove(key);
        } catch (SdkException e) {
            return false;
        }
    }

    @Override
    public Object call() {
        return removePreference();
    }
}
