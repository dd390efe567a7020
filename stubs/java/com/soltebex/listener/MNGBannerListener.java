// Stand-in for the ad SDK's banner listener (com.mngads, renamed com.soltebex here), not served.
package com.soltebex.listener;

import android.view.View;

import com.soltebex.util.MNGFrame;

public interface MNGBannerListener {
    void bannerDidFail(Exception e);

    void bannerDidLoad(View view, int preferredHeight);

    void bannerResize(MNGFrame frame);
}
