/*
 * Gson target for the home payload: one breaking article, a list of focus articles and one special
 * edition, each a full ArticleDetail. These three slots match the codes in News.Type.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseHome {

    /**
     * The single objects are null when their key is absent, unlike the focus list, which starts
     * empty.
     */
    @SerializedName("breakingnews")
    public ArticleDetail mBreakingNews;

    @SerializedName("focusnews")
    public ArrayList<ArticleDetail> mFocusNews = new ArrayList<ArticleDetail>();

    @SerializedName("specialedition")
    public ArticleDetail mSpecialEdition;

    public ArticleDetail getBreakingNews() {
        return mBreakingNews;
    }

    public ArrayList<ArticleDetail> getFocusNews() {
        return mFocusNews;
    }

    public ArticleDetail getSpecialEdition() {
        return mSpecialEdition;
    }

    public void setBreakingNews(final ArticleDetail pBreakingNews) {
        mBreakingNews = pBreakingNews;
    }

    public void setFocusNews(final ArrayList<ArticleDetail> pFocusNews) {
        mFocusNews = pFocusNews;
    }

    public void setSpecialEdition(final ArticleDetail pSpecialEdition) {
        mSpecialEdition = pSpecialEdition;
    }
}
