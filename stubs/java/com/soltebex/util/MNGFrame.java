// Stand-in for the ad SDK's ad size (com.mngads, renamed com.soltebex here), not served.
package com.soltebex.util;

public class MNGFrame {
    private final int width;
    private final int height;

    public MNGFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
