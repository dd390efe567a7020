// Stand-in for the ad SDK's init listener (MNGAdsSDKFactoryListener, renamed com.soltebex here), not served.
package com.soltebex.listener;

public interface SolteBexSDKFactoryListener {
    void onSolteBexSDKFactoryDidFailInitialization(Exception error);

    void onSolteBexSDKFactoryDidFinishInitializing();
}
