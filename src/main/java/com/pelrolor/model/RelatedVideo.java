/*
 * One related video inside ArticleDetail, parsed by Gson from the id, url and preview keys. It is
 * Serializable so the whole list can be written into the related_videos column, and the preview is
 * a nested Preview object.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedVideo implements Serializable {

    @SerializedName("id")
    private String mId;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("preview")
    private Preview mPreview;

    public String getId() {
        return mId;
    }

    public Preview getPreview() {
        return mPreview;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setId(final String pId) {
        mId = pId;
    }

    public void setPreview(final Preview pPreview) {
        mPreview = pPreview;
    }

    public void setUrl(final String pUrl) {
        mUrl = pUrl;
    }
}
