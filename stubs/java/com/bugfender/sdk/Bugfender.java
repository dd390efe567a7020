// Stand-in for the public facade of the Bugfender SDK (com.bugfender.sdk), which is not served: logs stay local.
package com.bugfender.sdk;

import android.content.Context;

public final class Bugfender {

    public static void init(Context context, String appKey, boolean debug) {
    }

    public static void enableCrashReporting() {
    }
}
