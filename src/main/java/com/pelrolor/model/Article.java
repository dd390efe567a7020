/*
 * Persists article summaries in the Article table, reusing every mapped column inherited from
 * BaseArticle, and can be built from a fetched ArticleDetail. Identity rests on nid alone, so two
 * instances with the same nid are equal and hash alike, and two with null nids are also equal.
 */
package com.pelrolor.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Article")
public class Article extends BaseArticle {

    public Article() {

    }

    /**
     * Copies the shared fields by reference, so tags and images are the same list instances as in
     * the detail; mType is not copied and stays at the BLOG default.
     */
    public Article(final ArticleDetail pArticleDetail) {
        mNid = pArticleDetail.getNid();
        mTitle = pArticleDetail.getTitle();
        mPublication_date = pArticleDetail.getPublicationDate();
        mCanonicalUrl = pArticleDetail.getCanonicalUrl();
        mDescription = pArticleDetail.getDescription();
        mViewsCount = pArticleDetail.getViewsCount();
        mCommentsCount = pArticleDetail.getCommentsCount();
        mCategory = pArticleDetail.getCategory();
        mTags = pArticleDetail.getTags();
        mImages = pArticleDetail.getImages();
    }

    @Override
    public int hashCode() {
        return getNid() != null ? getNid().hashCode() : 0;
    }

    @Override
    public boolean equals(final Object pO) {
        if (this == pO) {
            return true;
        }
        if (pO == null || getClass() != pO.getClass()) {
            return false;
        }

        final BaseArticle lArticle = (BaseArticle) pO;

        return getNid() != null ? getNid().equals(lArticle.getNid()) : lArticle.getNid() == null;

    }
}
