// Stand-in for the ad SDK's standard sizes (com.mngads, renamed com.soltebex here), not served.
package com.soltebex.util;

public class MNGAdSize {
    public static final MNGFrame MNG_DYNAMIC_BANNER = new MNGFrame(0, 50);
    public static final MNGFrame MNG_DYNAMIC_LEADERBOARD = new MNGFrame(0, 90);
}
