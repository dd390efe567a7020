/*
 * Feed item that adds comment count, rating, view count, article type, image list, label and main
 * image to the base RSS item. The handler fills these through setters, toContentValues adds them
 * beside the base columns, and formatWatVideos rewrites the encoded content from collected video
 * records.
 */
package com.pelrolor.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelrolor.util.VideoUtils;
import com.cyvivik.feedget.rssplayer.model.MyKTRssItem;
import com.cyvivik.feedget.rssreader.KTRssMediaItem;

import java.util.List;

/**
 * Rss Item Object
 * 
 * 
 */
public class JMMRssItem extends MyKTRssItem {
  private static final long serialVersionUID = 9154480482984509971L;

  public static final String TAG = "JMMRssItem";
  public static boolean mDebugMode = false;

  private int jmmComments;
  private float jmmNote;
  private int jmmVues;
  private int jmmTypeArticle;
  private KTRssMediaItem[] jmmImages;
  private String jmmCartouche;
  private String jmmImage;

  // --------------------------------------------------
  // Instance Methods
  // --------------------------------------------------

  @Override
  public ContentValues toContentValues() {
    // Starts from the base class values so these jmm columns are added alongside them.
    ContentValues result = super.toContentValues();

    result.put("jmm_comments", getJmmComments());
    result.put("jmm_note", getJmmNote());
    result.put("jmm_type_article", getJmmTypeArticle());
    // Stores the image count rather than the images: a null array gives 0, three images give 3.
    int nbImage = (getJmmImages() == null) ? 0 : getJmmImages().length;
    result.put("jmm_nb_image", nbImage);
    result.put("jmm_vues", getJmmVues());
    result.put("jmm_cartouche", getJmmCartouche());
    result.put("jmm_image", getJmmImage());

    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    // Bracketed description; with article type 1 and one image url a it ends in
    // jmmTypeArticle=[1]-jmmImage(0).url()=[a], the final bracket being added once after the loop.
    sb.append("Super=[").append(super.toString());
    sb.append("]-jmmComments=[");
    sb.append(getJmmComments());
    sb.append("]-jmmNote=[");
    sb.append(getJmmNote());
    sb.append("]-jmmVues=[");
    sb.append(getJmmVues());
    sb.append("]-jmmTypeArticle=[");
    sb.append(getJmmTypeArticle());

    if (jmmImages != null) {
      for (int i = 0; i < jmmImages.length; i++) {
        sb.append("]-jmmImage(" + i + ").url()=[");
        sb.append(getJmmImages()[i].getUrl());
      }
    }
    sb.append("]");

    return sb.toString();
  }

  // --------------------------------------------------
  // Accessors
  // --------------------------------------------------
  public int getJmmComments() {
    return jmmComments;
  }

  public void setJmmComments(int jmmComments) {
    this.jmmComments = jmmComments;
  }

  public float getJmmNote() {
    return jmmNote;
  }

  public void setJmmNote(float jmmNote) {
    this.jmmNote = jmmNote;
  }

  public float getJmmVues() {
    return jmmVues;
  }

  public void setJmmVues(int jmmVues) {
    this.jmmVues = jmmVues;
  }

  public int getJmmTypeArticle() {
    return jmmTypeArticle;
  }

  public void setJmmTypeArticle(int jmmTypeArticle) {
    this.jmmTypeArticle = jmmTypeArticle;
  }

  public KTRssMediaItem[] getJmmImages() {
    return jmmImages;
  }

  public void setJmmImages(KTRssMediaItem[] jmmImages) {
    this.jmmImages = jmmImages;
  }

  public String getJmmCartouche() {
    return jmmCartouche;
  }

  public void setJmmCartouche(String jmmCartouche) {
    this.jmmCartouche = jmmCartouche;
  }

  public String getJmmImage() {
    return jmmImage;
  }

  public void setJmmImage(String jmmImage) {
    this.jmmImage = jmmImage;
  }

  public void formatWatVideos(List<JMMWatVideo> listWatVideo) {
    String content = getContentEncoded();
    // Rewrites only when there is encoded content and at least one video, otherwise the content is
    // left as is; the list itself must not be null.
    if (!TextUtils.isEmpty(content)) {
      if (listWatVideo.size() > 0) {
        setContentEncoded(VideoUtils.formatWatVideos(listWatVideo, content));
      }
    }
  }

}
