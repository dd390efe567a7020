/*
 * Extends the base RSS SAX handler to read the extra jmm elements inside each item into a
 * JMMRssItem. Start tags open state: an image list, the current image, or a list of video records
 * tied to the current item. End tags convert text to numbers with fallbacks on bad input, close
 * the image list into an array, and fill the current video's fields. When an item ends, its
 * collected videos are handed to the item to rewrite its encoded content, and the video state is
 * cleared.
 */
package com.pelrolor.model;

import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.rssreader.KTRssHandler;
import com.cyvivik.feedget.rssreader.KTRssItem;
import com.cyvivik.feedget.rssreader.KTRssMediaItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class JMMRssHandler extends KTRssHandler {

  private static final String TAG = "JMMRssHandler";
  private static final String TAG_ITEM = "item";
  private static final String TAG_TYPE = "type";
  private static final String TAG_URL = "url";
  private static final String TAG_JMM_COMMENTS = "jmm:comments";
  private static final String TAG_JMM_NOTE = "jmm:note";
  private static final String TAG_JMM_VUES = "jmm:vues";
  private static final String TAG_JMM_TYPE_ARTICLE = "jmm:typearticle";
  private static final String TAG_JMM_IMAGE = "jmm:image";
  private static final String TAG_JMM_IMAGES = "jmm:images";
  private static final String TAG_JMM_CARTOUCHE = "jmm:cartouche";

  private static final String TAG_JMM_WAT_VIDEOS = "jmm:videos";
  private static final String TAG_JMM_WAT_VIDEO = "jmm:video";
  private static final String TAG_JMM_WAT_ID = "jmm:idWat";
  private static final String TAG_JMM_WAT_PREVIEW = "jmm:previewWat";
  private static final String TAG_JMM_WAT_URL = "jmm:videoWat";

  private static boolean mDebugMode = false;
  private ArrayList<KTRssMediaItem> listMedia;
  private KTRssMediaItem media;
  private JMMWatVideo watVideo = null;
  private ArrayList<JMMWatVideo> listWatVideo = null;
  /**
   * Set only when an item contains a videos element; endElement uses it as the signal that the
   * closing item has videos to apply.
   */
  private JMMRssItem jmmItemWithVideo;

  @Override
  protected KTRssItem rssObject() {
    return new JMMRssItem();
  }

  @Override
  protected boolean processUnhandledStartElementInItem(KTRssItem rssItem, String namespaceURI, String localName, String qName, Attributes atts) {
    if (qName.equals(TAG_JMM_IMAGES)) {
      listMedia = new ArrayList<KTRssMediaItem>();
    } else if (qName.equals(TAG_JMM_IMAGE)) {
      // Each image element starts a new media object, which is appended to the list opened by the
      // enclosing images element.
      media = new KTRssMediaItem();
      // URL
      String strUrl = atts.getValue(TAG_URL);
      if (strUrl != null) {
        // The url goes on the media object and also becomes the item's single jmmImage, so with
        // several images the last one wins.
        media.setUrl(strUrl);
        Log.d(TAG, "Image : " + strUrl);
        ((JMMRssItem) rssItem).setJmmImage(strUrl);
      } else if (mDebugMode) {
        Log.i(TAG, "Missing attribute url in source element");
      }

      // Type/Format
      String strType = atts.getValue(TAG_TYPE);
      if (strType != null) {
        // Splits the type attribute on '/': for "image/jpeg" the first part "image" becomes the
        // type and "jpeg" the format; any parts after the second are ignored.
        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
        splitter.setString(strType);
        int i = 0;
        // SimpleStringSplitter's iterator() returns the splitter itself, so calling it again on
        // each pass continues from where it stopped rather than restarting.
        while (splitter.iterator().hasNext() && i < 2) {
          if (i == 0) {
            media.setType(splitter.iterator().next());
          } else if (i == 1) {
            media.setFormat(splitter.iterator().next());
          }
          i++;
        }
      } else if (mDebugMode) {
        Log.i(TAG, "Missing attribute type in source element");
      }
      listMedia.add(media);
    } else if (qName.equals(TAG_JMM_WAT_VIDEOS)) {
      jmmItemWithVideo = (JMMRssItem) rssItem;
      listWatVideo = new ArrayList<JMMWatVideo>();
    } else if (qName.equals(TAG_JMM_WAT_VIDEO)) {
      watVideo = new JMMWatVideo();
      // The video is added to the list as soon as it starts, so the id, preview and url end tags
      // fill it in place.
      listWatVideo.add(watVideo);
    }
    return true;
  }

  @Override
  protected void processUnhandledEndElementInItem(KTRssItem rssItem, String value, String uri, String localName, String qName) {

    // Numeric fields fall back on a parse error, comments, note and views to 0 and article type to
    // 2, while an empty value leaves the field unchanged.
    if (qName.equals(TAG_JMM_COMMENTS)) {
      if (!TextUtils.isEmpty(value) && rssItem != null) {
        // Parsing int value
        try {
          ((JMMRssItem) rssItem).setJmmComments(Integer.valueOf(value));
        } catch (NumberFormatException nme) {
          Log.e(TAG, "Error comment number is not a number=[" + value + "]");
          ((JMMRssItem) rssItem).setJmmComments(0);
        }
      }

    } else if (qName.equals(TAG_JMM_NOTE)) {
      if (!TextUtils.isEmpty(value)) {
        // Parsing float value
        try {
          ((JMMRssItem) rssItem).setJmmNote(Float.valueOf(value));
        } catch (NumberFormatException nme) {
          Log.e(TAG, "Error note is not a number=[" + value + "]");
          ((JMMRssItem) rssItem).setJmmNote(0);
        }
      }
    } else if (qName.equals(TAG_JMM_VUES)) {
      if (!TextUtils.isEmpty(value)) {
        // Parsing int value
        try {
          ((JMMRssItem) rssItem).setJmmVues(Integer.valueOf(value));
        } catch (NumberFormatException nme) {
          Log.e(TAG, "Error vues is not a number=[" + value + "]");
          ((JMMRssItem) rssItem).setJmmVues(0);
        }
      }
    } else if (qName.equals(TAG_JMM_TYPE_ARTICLE)) {
      if (!TextUtils.isEmpty(value)) {
        // Parsing int value
        try {
          ((JMMRssItem) rssItem).setJmmTypeArticle(Integer.valueOf(value));
        } catch (NumberFormatException nme) {
          Log.e(TAG, "Error type article is not a number=[" + value + "]");
          ((JMMRssItem) rssItem).setJmmTypeArticle(2);
        }
      }
    } else if (qName.equals(TAG_JMM_IMAGES)) {
      ((JMMRssItem) rssItem).setJmmImages(listMedia.toArray((new KTRssMediaItem[listMedia.size()])));
    } else if (qName.equals(TAG_JMM_CARTOUCHE)) {
      // An empty cartouche value falls back to the label NEWS.
      if (!TextUtils.isEmpty(value) && rssItem != null) {
        ((JMMRssItem) rssItem).setJmmCartouche(value);
      } else {
        ((JMMRssItem) rssItem).setJmmCartouche("NEWS");
      }
      // WAT videos
    } else if (qName.equals(TAG_JMM_WAT_ID)) {
      // These write into the video created by the most recent video start tag.
      watVideo.id = value;
    } else if (qName.equals(TAG_JMM_WAT_PREVIEW)) {
      watVideo.preview = value;
    } else if (qName.equals(TAG_JMM_WAT_URL)) {
      watVideo.url = value;
    }
  }

  @Override
  public void endElement(String uri, String name, String qName) throws SAXException {
    // Only an item that opened a videos element is processed; its list is applied when present,
    // then both fields are reset so no video state carries into the next item.
    if (qName.equals(TAG_ITEM) && jmmItemWithVideo != null) {
      if (listWatVideo != null) {
        jmmItemWithVideo.formatWatVideos(listWatVideo);
      }
      listWatVideo = null;
      jmmItemWithVideo = null;
    }
    super.endElement(uri, name, qName);
  }
}
