/*
 * Gson target for the videos key, whose items are parsed as ArticleDetail rather than Video, so
 * these video payloads reuse the article model; the list starts empty.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseFullVideos {

    @SerializedName("videos")
    private ArrayList<ArticleDetail> mVideos = new ArrayList<ArticleDetail>();

    public ArrayList<ArticleDetail> getArticlesDetails() {
        return mVideos;
    }

    public void setArticlesDetails(final ArrayList<ArticleDetail> pVideos) {
        mVideos = pVideos;
    }

}
