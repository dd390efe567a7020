// Stand-in for the ad SDK's in-feed listener (com.mngads, renamed com.soltebex here), not served.
package com.soltebex.listener;

import android.view.View;

public interface MNGInfeedListener {
    void infeedDidLoad(View view, int preferredHeight);

    void infeedDidFail(Exception e);
}
