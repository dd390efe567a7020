/*
 * Gson target for a response that lists full articles under the articles key; the list starts
 * empty, so a missing key yields no items rather than null.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseFullArticles {

    @SerializedName("articles")
    private ArrayList<ArticleDetail> mArticles = new ArrayList<ArticleDetail>();

    public ArrayList<ArticleDetail> getArticlesDetails() {
        return mArticles;
    }

    public void setArticlesDetails(final ArrayList<ArticleDetail> pArticles) {
        mArticles = pArticles;
    }

}
