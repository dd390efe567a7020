/*
 * Gson target for the videos key, parsed as Video objects; the list starts empty when the key is
 * absent.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseVideo {

    @SerializedName("videos")
    private ArrayList<Video> mVideos = new ArrayList<Video>();

    public ArrayList<Video> getVideos() {
        return mVideos;
    }

    public void setVideos(final ArrayList<Video> pVideos) {
        mVideos = pVideos;
    }
}
