package com.pelrolor.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Preview image of a related video; like Image, an empty url reads as "https://".
 */
public class Preview implements Serializable {

    @SerializedName("url")
    private String mUrl;

    public String getUrl() {
        return TextUtils.isEmpty(mUrl) ? "https://" : mUrl;
    }
}
