// Stand-in for the Batch push SDK's Config (com.batch.android), which is not served.
package com.batch.android;

public class Config {
    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
