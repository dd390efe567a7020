// Stand-in for the Didomi consent SDK's init parameters (io.didomi.sdk), which is not served.
package io.didomi.sdk;

public class DidomiInitializeParameters {
    public final String apiKey;
    public final String noticeId;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                                      String providerId, boolean disableDidomiRemoteConfig, String languageCode,
                                      String noticeId) {
        this.apiKey = apiKey;
        this.noticeId = noticeId;
    }
}
