// Stand-in for the ad SDK's in-feed size (com.mngads, renamed com.soltebex here), not served.
package com.soltebex.util;

public class MAdvertiseInfeedFrame {
    private final int widthDp;

    public MAdvertiseInfeedFrame(int widthDp) {
        this.widthDp = widthDp;
    }
}
