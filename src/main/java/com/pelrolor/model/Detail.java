/*
 * Gson wrapper for a response whose article object sits under the article key; callers unwrap it
 * with getArticleDetail.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;

public class Detail {

    @SerializedName("article")
    private ArticleDetail mArticleDetail;

    public ArticleDetail getArticleDetail() {
        return mArticleDetail;
    }

    public void setArticleDetail(final ArticleDetail pArticleDetail) {
        mArticleDetail = pArticleDetail;
    }
}
