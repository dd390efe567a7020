/*
 * Holds one video URL, set through the constructor.
 */
package com.pelrolor.model;

public class MyVideo {

    String url;
    public MyVideo(final String pUrl) {
        url = pUrl;
    }
}
