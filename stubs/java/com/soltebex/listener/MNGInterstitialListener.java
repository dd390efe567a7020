// Stand-in for the ad SDK's interstitial listener (com.mngads, renamed com.soltebex here), not served.
package com.soltebex.listener;

public interface MNGInterstitialListener {
    void interstitialDidFail(Exception e);

    void interstitialDidLoad();

    void interstitialDidShown();

    void interstitialDisappear();
}
