/*
 * Image URLs parsed by Gson from the principale and enclosure keys.
 */
package com.pelrolor.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {
    @SerializedName("principale")
    public String mImagePrincipal;
    @SerializedName("enclosure")
    public String mEnclosure;

    public String getEnclosure() {
        if(TextUtils.isEmpty(mEnclosure)) {
            return "https://";
        } else {
            return mEnclosure;
        }
    }

    public String getImagePrincipal() {
        if(TextUtils.isEmpty(mImagePrincipal)) {
            return "https://";
        } else {
            return mImagePrincipal;
        }
    }

    public void setEnclosure(final String pEnclosure) {
        mEnclosure = pEnclosure;
    }

    public void setImagePrincipal(final String pImagePrincipal) {
        mImagePrincipal = pImagePrincipal;
    }
}
