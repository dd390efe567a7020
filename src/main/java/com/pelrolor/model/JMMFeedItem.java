/*
 * Plain holder for one feed entry's comment count, rating, article type, article count and image
 * URLs, all set and read through accessors.
 */
package com.pelrolor.model;

import android.content.ContentValues;

/**
 * Model Object for JMM Feeds
 * 
 */
public class JMMFeedItem {
  private int comments;
  private float note;
  private int typeArticle;
  private int nbArticles;
  private String[] images;

  public JMMFeedItem() {

  }

  public ContentValues toContentValues() {
    ContentValues result = new ContentValues();

    return result;
  }

  public int getComments() {
    return comments;
  }

  public void setComments(int comments) {
    this.comments = comments;
  }

  public float getNote() {
    return note;
  }

  public void setNote(float note) {
    this.note = note;
  }

  public int getTypeArticle() {
    return typeArticle;
  }

  public void setTypeArticle(int typeArticle) {
    this.typeArticle = typeArticle;
  }

  public int getNbArticles() {
    return nbArticles;
  }

  public void setNbArticles(int nbArticles) {
    this.nbArticles = nbArticles;
  }

  public String[] getImages() {
    return images;
  }

  /**
   * Stores the caller's array reference as given; neither setImages nor getImages copies or checks
   * it, so later changes to the array show through.
   */
  public void setImages(String[] images) {
    this.images = images;
  }

}
