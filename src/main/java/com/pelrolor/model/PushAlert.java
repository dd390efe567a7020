package com.pelrolor.model;

/**
 * Pushed alerts model
 *
 */
public class PushAlert {
  private String mAlertTitle;
  private String mArticleId = null;
  private long mTimestamp = -1;

  /**
   * Set Pushed notification's related article id
   * @param articleId
   */
  public void setArticleId(String articleId) {
    mArticleId = articleId;
  }

  /**
   * Return Pushed notification's related article id
   * @return article id or null if not specified
   */
  public String getArticleId() {
    return mArticleId;
  }

  /**
   * Set Pushed notification title
   * @param alertTitle
   */
  public void setAlertTitle(String alertTitle) {
    mAlertTitle = alertTitle;
  }

  /**
   * Return Pushed notification title
   * @return alertTitle
   */
  public String getAlertTitle() {
    return mAlertTitle;
  }

  /**
   * Set Pushed notification timestamp
   * @param timestamp
   */
  public void setTimestamp(long timestamp) {
    mTimestamp = timestamp;
  }

  /**
   * Return Pushed notification timestamp
   * @return timestamp or -1 if not specified
   */
  public long getTimestamp() {
    return mTimestamp;
  }
}
