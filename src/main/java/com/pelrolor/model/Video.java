/*
 * Maps an article record to the ORMLite table Video, filling its inherited BaseArticle fields from
 * an ArticleDetail, and bases identity on nid alone: two instances with the same nid are equal and
 * hash alike whatever their other fields hold.
 */
package com.pelrolor.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Video")
public class Video extends BaseArticle {

  public Video() {
  }

  public Video(ArticleDetail articleDetail) {
    this.mNid = articleDetail.getNid();
    this.mTitle = articleDetail.getTitle();
    this.mPublication_date = articleDetail.getPublicationDate();
    this.mCanonicalUrl = articleDetail.getCanonicalUrl();
    this.mDescription = articleDetail.getDescription();
    this.mViewsCount = articleDetail.getViewsCount();
    this.mCommentsCount = articleDetail.getCommentsCount();
    this.mCategory = articleDetail.getCategory();
    this.mTags = articleDetail.getTags();
    this.mImages = articleDetail.getImages();
  }

  @Override
  public int hashCode() {
    return getNid() != null ? getNid().hashCode() : 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Because classes are compared, a Video never equals another BaseArticle subtype that has the
    // same nid.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BaseArticle video = (BaseArticle) o;
    return getNid() != null ? getNid().equals(video.getNid()) : video.getNid() == null;
  }
}
