/*
 * Extends a generic feed sync service with the requests of one news server: logging in, rating,
 * posting and reporting comments, fetching comment pages, single articles and per-article counts,
 * plus trimming of feeds after each sync. Work arrives as intents in onHandleIntent, which reads a
 * mode and a ResultReceiver, sends STATUS_RUNNING, calls one request method and reports a result
 * code with a Bundle; modes it does not list go to the superclass. Requests pass through postData,
 * which rewrites the host. XML replies are parsed by SAX handlers, and rows are written through
 * compiled SQLite statements inside transactions.
 */
package com.pelrolor.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.pelrolor.model.JMMRssItem;
import com.pelrolor.model.JMMRssReader;
import com.pelrolor.provider.JMMContract;
import com.pelrolor.provider.JMMDatabase;
import com.pelrolor.util.StatementHelper;
import com.pelrolor.xml.CommentsHandler;
import com.pelrolor.xml.InfoArticleHandler;
import com.pelrolor.xml.StatusHandler;
import com.cyvivik.feedget.rssplayer.model.KTFeed;
import com.cyvivik.feedget.rssplayer.model.MyKTRssItem;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.feedget.rssplayer.util.StringUtils;
import com.cyvivik.feedget.rssreader.KTRssItem;
import com.cyvivik.feedget.rssreader.KTRssMediaItem;
import com.cyvivik.feedget.rssreader.KTRssReader;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderDataCorruptedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Sync service of the application
 */
public class JMMSyncService extends KTSyncService {
    /**
     * Log tag; the static block prefixes it with "MI:" once when the class loads, so every log
     * line of this service carries that prefix.
     */
    public static String TAG = JMMSyncService.class.getSimpleName();

    /**
     * Rating endpoint used by sendRate; it is written out in full instead of from BASE_URL, but it
     * begins with the same host text, so postData still rewrites it.
     */
    protected static final String URL_NOTE = "https://www.news-portal.example/services/note/";

    protected static final String BASE_URL = "https://www.news-portal.example";

    /**
     * downloadComments appends itemId, begin and nbResults to this URL, separated by slashes.
     */
    protected static final String URL_COMMENTS = BASE_URL + "/services/comments/";

    protected static final String URL_ADD_COMMENT = BASE_URL + "/services/addcomment/";

    protected static final String URL_IDENTIFICATE = BASE_URL + "/services/login/";

    /**
     * downloadInfoArticle appends the article id right after the trailing slash, so the constant
     * must keep that slash.
     */
    protected static final String URL_INFO_ARTICLE = BASE_URL + "/services/infoArticle/";

    /**
     * Url of the moderator alert service
     */
    protected static final String URL_ALERT_MODERATOR = BASE_URL + "/services/alertmoderator/";

    protected static final String URL_BREAKING_NEWS = BASE_URL + "/services/breakingNews/";

    /**
     * downloadItem appends the item id right after the trailing slash.
     */
    protected static final String URL_DOWNLAOD_ARTICLE = BASE_URL + "/services/article/";

    public static final String URL_LEGAL_MENTIONS = BASE_URL + "/reglement.htm";

    public static final String URL_REGISTER = BASE_URL + "/inscription.html";

    public static final String URL_FAN_PAGE = "http://www.facebook.com/newsportalpage";

    /**
     * Constant to tell that the service must download the item with the given id.
     */
    public static final int MODE_DOWNLOAD_ITEM = 27;

    /**
     * Handled in onHandleIntent through insertInfoArticle; the item id is read from
     * EXTRA_ITEM_ID_FOR_INFO_ARTICLE, not from EXTRA_ITEM_ID.
     */
    public static final int MODE_INFO_ARTICLE = 28;

    /**
     * Constant to tell that the service must identificate the user with the given login and password.
     */
    public static final int MODE_IDENTIFICATE = 23;

    /**
     * No case of the switch in onHandleIntent matches this mode, so an intent carrying it reaches
     * the superclass through the default branch.
     */
    public static final int MODE_BREAKING_NEWS = 29;

    /**
     * Constant to tell that the service must send a rate for the given item id.
     */
    public static final int MODE_SEND_RATE = 24;

    /**
     * Constant to tell that the service must save the comment for the given id.
     */
    public static final int MODE_SAVE_COMMENT = 25;

    /**
     * Constant to tell that the service must report the comment for the given id.
     */
    public static final int MODE_REPORT_COMMENT = 26;

    /**
     * Constant to tell that the service must download the comments for the given item id.
     */
    public static final int MODE_DOWNLOAD_COMMENTS = 22;

    /**
     * Sent after MODE_INFO_ARTICLE whether or not the download worked; on failure the bundle holds
     * only the item id, without EXTRA_COMMENT_NB and EXTRA_NOTE.
     */
    public static final int STATUS_INFO_ARTICLE_DOWNLOADED = 17;

    /**
     * Status return after an identification
     */
    public static final int STATUS_IDENTIFICATION_FINISHED = 8;

    /**
     * Sent after MODE_REPORT_COMMENT with the server status, or -1 when the request or the parsing
     * failed, under EXTRA_STATUS_VALUE.
     */
    public static final int STATUS_MODERATOR_ALERTED = 16;

    /**
     * Status return after a comment
     */
    public static final int STATUS_ARTICLE_COMMENTED = 9;

    /**
     * Status return after a send of rate
     */
    public static final int STATUS_RATE_SENDED = 7;

    /**
     * Status return after the comments downloading of one item
     */
    public static final int STATUS_COMMENTS_DOWNLOADED = 6;

    /**
     * Extra for service. Constant to put the number of requested comments.
     */
    public static final String EXTRA_NB_ELTS_REQUESTED_VALUE = "com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_REQUESTED_VALUE";

    /**
     * Extra for service. Number of comments downloaded.
     */
    public static final String EXTRA_NB_ELTS_DOWNLOADED_VALUE = "com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_DOWNLOADED_VALUE";

    /**
     * Extra for service. Constant to put the item id to download.
     */
    public static final String EXTRA_ITEM_ID_TO_DOWNLOAD = "com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID_TO_DOWNLOAD";

    /**
     * Constant to put the id of the item concerned by the request.
     */
    public static final String EXTRA_ITEM_ID = "com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID";

    /**
     * Read only by MODE_INFO_ARTICLE; the reply echoes the id under EXTRA_ITEM_ID instead of this
     * key.
     */
    public static final String EXTRA_ITEM_ID_FOR_INFO_ARTICLE = "com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID_FOR_INFO_ARTICLE";

    /**
     * Constant to put the login in the intent.
     */
    protected static final String EXTRA_LOGIN = "com.cyvivik.rssplayer.service.extra.EXTRA_LOGIN";

    /**
     * Constant to put the password in the intent.
     */
    protected static final String EXTRA_PASSWORD = "com.cyvivik.rssplayer.service.extra.EXTRA_PASSWORD";

    /**
     * Constant to put the token in the intent.
     */
    public static final String EXTRA_TOKEN = "com.cyvivik.rssplayer.service.extra.EXTRA_TOKEN";

    /**
     * Result key for the token string returned by an identification, sent next to
     * EXTRA_STATUS_VALUE.
     */
    public static final String EXTRA_TOKEN_VALUE = "com.cyvivik.rssplayer.service.extra.EXTRA_TOKEN_VALUE";

    /**
     * Result key for the status parsed from the server reply; for rating, commenting and reporting
     * -1 means the request or parsing failed, while a failed identification sends STATUS_ERROR
     * with an empty bundle instead.
     */
    public static final String EXTRA_STATUS_VALUE = "com.cyvivik.rssplayer.service.extra.EXTRA_STATUS_VALUE";

    /**
     * Number of comments of an article, taken from InfoArticleHandler.getComments() and also
     * stored in the jmm_comments column.
     */
    public static final String EXTRA_COMMENT_NB = "com.cyvivik.rssplayer.service.extra.EXTRA_COMMENT_NB";

    /**
     * Note of an article as a float, taken from InfoArticleHandler.getNote() and also stored in
     * the jmm_note column.
     */
    public static final String EXTRA_NOTE = "com.cyvivik.rssplayer.service.extra.EXTRA_NOTE";

    /**
     * Constant to put the rating in the intent.
     */
    protected static final String EXTRA_RATING = "com.cyvivik.rssplayer.service.extra.EXTRA_RATING";

    /**
     * Int extra that defaults to -1 when absent; MODE_SAVE_COMMENT reads it as the comment being
     * replied to, MODE_REPORT_COMMENT as the comment to report.
     */
    protected static final String EXTRA_COMMENT_ID_COMMENT = "com.cyvivik.rssplayer.service.extra.EXTRA_COMMENT_ID_COMMENT";

    /**
     * Text of the comment posted by MODE_SAVE_COMMENT, sent as the description parameter.
     */
    protected static final String EXTRA_COMMENT_DESCRIPTION = "com.cyvivik.rssplayer.service.extra.EXTRA_COMMENT_DESCRIPTION";

    /**
     * Builder of the request urls
     */
    private static final StringBuilder sb = new StringBuilder();

    /**
     * Feed ids compared with aFeed.getId() in getFeedContent; 0 also equals DEFAULT_FEED_ID and
     * the feed_id in ItemsQuery.WHERE_TYPE_ARTICLE_EQUALS_LIST, so single downloaded articles join
     * the list feed.
     */
    private static final int LIST_CURSOR_ID = 0;

    /**
     * Carousel feed id; matches feed_id = 1 in ItemsQuery.WHERE_TYPE_ARTICLE_EQUALS_CAROUSEL and
     * selects the last_update stamping and the trimming to seven items.
     */
    private static final int CAROUSEL_CURSOR_ID = 1;

    /**
     * Breaking news feed id; matches feed_id = 2 in ItemsQuery.WHERE_ARTICLE_IN_FEEDS_ITEMS and
     * selects the cleanup done before each sync of that feed.
     */
    private static final int BREAKING_NEWS_CURSOR_ID = 2;

    /**
     * Any feed URL containing this text is requested with the fixed page 1/1 instead of the
     * caller's begin and count.
     */
    static final String ARTICLE_CAROUSEL = "articlesCarousel";

    /**
     * Request parameter names; each is added to a key list at the same index as its value in the
     * matching value list.
     */
    private static final String PARAM_TOKEN = "token";

    private static final String PARAM_LOGIN = "login";

    private static final String PARAM_PASSWORD = "password";

    private static final String PARAM_ID = "id";

    private static final String PARAM_ID_PLATFORM = "idPlatform";

    /**
     * Sent as idPlatform with every comment posted by commentItem.
     */
    private static final String VALUE_ID_PLATFORM = "1";

    /**
     * The reported comment and the replied-to comment go under different names, "id" for
     * alertModerator and "idComment" for commentItem, while commentItem also sends the item under
     * "id".
     */
    private static final String PARAM_ID_COMMENT_FOR_ALERT = "id";

    private static final String PARAM_ID_COMMENT_FOR_REACTION = "idComment";

    private static final String PARAM_DESCRIPTION = "description";

    private static final String PARAM_NOTE = "note";

    /**
     * Separator between the path segments appended to request URLs.
     */
    private static final String SEPARATOR_SLASH = "/";

    /**
     * Pattern for the carousel feed's last_update, with day, short month and time but no year;
     * getFeedItemContent writes last_update with a different pattern that includes weekday and
     * year.
     */
    private static final String DATE_PATTERN = "dd MMM à HH:mm";

    /**
     * Feed that getFeedItemContent links each downloaded article to and whose last_update it
     * refreshes.
     */
    private static final int DEFAULT_FEED_ID = 0;

    /**
     * Assigned to the inherited FEED_VERSION in the static block below.
     */
    static final int VERSION_CAROUSEL_LIST_SEPARATED = 3;

    static {
        // The static block runs once when the class loads, before any instance exists, so the tag
        // prefix, debug flag and feed version hold for every run of the service.
        TAG = "MI:" + TAG;
        // With this flag off, most Log.d and Log.e calls below are skipped; a few error logs and
        // the stack trace in getFeedItemContent are written regardless.
        mDebugMode = false;
        // Written at warning level, so it appears even though debug logging is off.
        Log.w(TAG, "mDebugMode=[" + mDebugMode + "]");
        FEED_VERSION = VERSION_CAROUSEL_LIST_SEPARATED;
    }

    /**
     * Image insert statement for the current sync, read by insertItemInDB; it must be compiled
     * before insertItemInDB handles an item with images. getFeedContent clears it after the
     * superclass call, getFeedItemContent leaves it set.
     */
    protected SQLiteStatement mStatementImage;

    /**
     * Public constructor. Mandatory for Android component creation
     */
    public JMMSyncService() {
        super();
        // insertComment, insertImage and updateItem are reached through casts of mStatementHelper
        // to StatementHelper, so this field must hold a StatementHelper for those calls to work.
        mStatementHelper = new StatementHelper();
        // All database work of this service goes through the writable database of the JMMDatabase
        // instance.
        mOpenHelper = JMMDatabase.getInstance();
    }

    /**
     * Dispatches one intent by its mode: each handled mode sends STATUS_RUNNING, calls one request
     * method, then sends one result code with a bundle. A missing mode (-1) only logs; any other
     * unlisted mode goes to the superclass. mReceiver and mServiceMode are fields, overwritten by
     * each intent and read later by getFeedItemContent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (mDebugMode) {
            Log.d(TAG, "onHandleIntent()");
        }

        // The receiver may be absent; every send below is guarded by a null check, so the request
        // still runs when nobody listens.
        mReceiver = (ResultReceiver) intent.getParcelableExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER");
        // -1 marks a missing mode and is caught by the first case.
        mServiceMode = intent.getIntExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE", -1);
        if (mDebugMode) {
            Log.d(TAG, "onHandleIntent()-mServiceMode=[" + mServiceMode + "]");
        }
        Bundle bundleAttributes = null;
        int begin;
        int nbResult;
        String itemId;
        switch (mServiceMode) {
            case -1:
                if (mDebugMode) {
                    Log.e(TAG, "Error, no mode found in intentService");
                }
                break;

            case MODE_IDENTIFICATE:
                if (mReceiver != null) {
                    mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                }

                itemId = intent.getStringExtra(EXTRA_ITEM_ID);
                String login = intent.getStringExtra(EXTRA_LOGIN);
                String password = intent.getStringExtra(EXTRA_PASSWORD);
                // identificate returns null on any failure; the branch below turns that into
                // STATUS_ERROR with an empty bundle, and otherwise reports the parsed status and
                // token.
                StatusHandler statusHandler = identificate(login, password);

                if (mReceiver != null) {
                    bundleAttributes = new Bundle();
                    if (statusHandler != null) {
                        bundleAttributes.putInt(EXTRA_STATUS_VALUE, statusHandler.getStatus());
                        bundleAttributes.putString(EXTRA_TOKEN_VALUE, statusHandler.getToken());
                        mReceiver.send(STATUS_IDENTIFICATION_FINISHED, bundleAttributes);
                    } else {
                        // the bundle is sent empty
                        mReceiver.send(STATUS_ERROR, bundleAttributes);
                    }
                }
                break;
            case MODE_SEND_RATE:
                if (mReceiver != null) {
                    mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                }
                itemId = intent.getStringExtra(EXTRA_ITEM_ID);
                String token = intent.getStringExtra(EXTRA_TOKEN);
                // A missing rating extra gives -1, which sendRate then sends to the server as the
                // string "-1".
                int rating = intent.getIntExtra(EXTRA_RATING, -1);
                int statusRate = sendRate(itemId, token, rating);
                if (mReceiver != null) {
                    bundleAttributes = new Bundle();
                    bundleAttributes.putInt(EXTRA_STATUS_VALUE, statusRate);
                    mReceiver.send(STATUS_RATE_SENDED, bundleAttributes);
                }
                break;
            case MODE_SAVE_COMMENT:
                if (mReceiver != null) {
                    mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                }
                itemId = intent.getStringExtra(EXTRA_ITEM_ID);
                token = intent.getStringExtra(EXTRA_TOKEN);
                String description = intent.getStringExtra(EXTRA_COMMENT_DESCRIPTION);
                // -1 when absent means a top-level comment; any other value makes commentItem add
                // the idComment parameter.
                int commentId = intent.getIntExtra(EXTRA_COMMENT_ID_COMMENT, -1);
                int statusComment = commentItem(itemId, token, description, commentId);

                if (mReceiver != null) {
                    bundleAttributes = new Bundle();
                    bundleAttributes.putInt(EXTRA_STATUS_VALUE, statusComment);
                    mReceiver.send(STATUS_ARTICLE_COMMENTED, bundleAttributes);
                }
                break;

            case MODE_REPORT_COMMENT:
                if (mReceiver != null) {
                    mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                }
                itemId = intent.getStringExtra(EXTRA_ITEM_ID);
                token = intent.getStringExtra(EXTRA_TOKEN);
                commentId = intent.getIntExtra(EXTRA_COMMENT_ID_COMMENT, -1);
                // alertModerator sends only the token and comment id and returns the server status
                // or -1, forwarded unchanged under EXTRA_STATUS_VALUE.
                statusComment = alertModerator(token, commentId);

                if (mReceiver != null) {
                    bundleAttributes = new Bundle();
                    bundleAttributes.putInt(EXTRA_STATUS_VALUE, statusComment);
                    mReceiver.send(STATUS_MODERATOR_ALERTED, bundleAttributes);
                }
                break;

            case MODE_DOWNLOAD_COMMENTS:
                if (mReceiver != null) {
                    mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                }

                itemId = intent.getStringExtra(EXTRA_ITEM_ID);
                // Paging defaults: start at 0 and ask for 30 comments when the caller gives no
                // values.
                begin = intent.getIntExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_BEGIN", 0);
                nbResult = intent.getIntExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_NB_RESULTS", 30);

                if (mDebugMode) {
                    Log.d(TAG, "itemId=[" + itemId + "]");
                    Log.d(TAG, "begin=[" + begin + "]");
                    Log.d(TAG, "nbResult=[" + nbResult + "]");
                }

                // size encodes the outcome for the reply: -1 when no item id was given, 0 when the
                // download failed or returned no comments, otherwise the number downloaded,
                // including comments already stored.
                int size = -1;
                if (itemId != null) {
                    ArrayList<ContentValues> comments = downloadComments(itemId, begin, nbResult);
                    if (comments != null) {
                        size = comments.size();
                    } else {
                        size = 0;
                    }
                    if (mDebugMode) {
                        Log.d(TAG, "comments.size()=" + size);
                    }

                    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    // the statement is compiled once, outside of the loop
                    SQLiteStatement statementCommentInsert = db.compileStatement(
                        "INSERT INTO comments(comment_id,author,date,description,reaction,platform_id,item_id) VALUES (?,?,?,?,?,?,?);");

                    // inserting comments in DB
                    long start = System.currentTimeMillis();
                    // All inserts run in one transaction; setTransactionSuccessful is reached only
                    // when the loop finishes, so an exception on any comment makes endTransaction
                    // in finally roll back the whole batch.
                    db.beginTransaction();
                    try {
                        for (int i = 0; i < size; i++) {
                            ContentValues currentCVComment = comments.get(i);

                            // Each comment is looked up by its comment_id through the content
                            // provider, and only ids without an existing row are inserted, so
                            // fetching an overlapping page again adds no duplicate rows.
                            Cursor c = getContentResolver().query(
                                JMMContract.Comments.buildCommentUri(currentCVComment.getAsString("comment_id")),
                                null, null, null, null);

                            if (!c.moveToFirst()) {
                                if (mDebugMode) {
                                    Log.d(TAG, "Comment - new insert");
                                }
                                // The comment values are tagged with the requested item id before
                                // insertion, tying each new row to its article.
                                currentCVComment.put("item_id", itemId);
                                ((StatementHelper) mStatementHelper).insertComment(statementCommentInsert, currentCVComment);
                            } else {
                                if (mDebugMode) {
                                    Log.d(TAG, "Comment - already inserted");
                                }
                            }
                            c.close();
                        }

                        db.setTransactionSuccessful();
                        Log.d(TAG, "duration : " + (System.currentTimeMillis() - start));
                    } catch (Exception e) {
                        if (mDebugMode) {
                            Log.e(TAG, "Error when inserting comments", e);
                        }
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    if (mDebugMode) {
                        Log.e(TAG, "No itemId found");
                    }
                }

                // The reply carries the item id and both counts; for example a request for 30 that
                // returned 12 comments sends 30 and 12, and a request without item id sends 30 and
                // -1.
                if (mReceiver != null) {
                    bundleAttributes = new Bundle();
                    bundleAttributes.putString(JMMSyncService.EXTRA_ITEM_ID, itemId);
                    bundleAttributes.putInt(EXTRA_NB_ELTS_REQUESTED_VALUE, nbResult);
                    bundleAttributes.putInt(EXTRA_NB_ELTS_DOWNLOADED_VALUE, size);
                    mReceiver.send(STATUS_COMMENTS_DOWNLOADED, bundleAttributes);
                }
                break;

            case MODE_DOWNLOAD_ITEM:
                if (mReceiver != null) {
                    mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                }

                // This mode reads EXTRA_ITEM_ID_TO_DOWNLOAD, unlike the comment modes, which read
                // EXTRA_ITEM_ID.
                itemId = intent.getStringExtra(EXTRA_ITEM_ID_TO_DOWNLOAD);
                if (mDebugMode) {
                    Log.d(TAG, "itemId=[" + itemId + "]");
                }
                // getFeedItemContent sends its own STATUS_FEED_ITEM_DOWNLOADED or STATUS_ERROR, so
                // this case sends nothing after it and ignores the returned boolean.
                getFeedItemContent(itemId);
                break;

            // getting the stats for one article
            case MODE_INFO_ARTICLE:
                if (mReceiver != null) {
                    mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                }

                itemId = intent.getStringExtra(EXTRA_ITEM_ID_FOR_INFO_ARTICLE);
                if (mDebugMode) {
                    Log.d(TAG, "itemId=[" + itemId + "]");
                }
                // insertInfoArticle both stores the counts in the items table and returns them;
                // null means the download or the parse failed.
                InfoArticleHandler infoArticleHandler = insertInfoArticle(itemId);

                if (mReceiver != null) {
                    bundleAttributes = new Bundle();
                    bundleAttributes.putString(EXTRA_ITEM_ID, itemId);
                    if (infoArticleHandler != null) {
                        bundleAttributes.putInt(EXTRA_COMMENT_NB, infoArticleHandler.getComments());
                        bundleAttributes.putFloat(EXTRA_NOTE, infoArticleHandler.getNote());
                    }
                    mReceiver.send(STATUS_INFO_ARTICLE_DOWNLOADED, bundleAttributes);
                }
                break;

            default:
                super.onHandleIntent(intent);
                break;
        }
    }

    /**
     * Returns a {@link JMMRssReader} for the given source, or null if it can't be created
     */
    @Override
    protected KTRssReader getKTRssHandler(InputSource inputSource) {
        // Returns null instead of throwing when the reader can't be built; any exception from the
        // JMMRssReader constructor is swallowed and logged only in debug mode.
        KTRssReader handler = null;
        try {
            handler = new JMMRssReader(inputSource);
        } catch (Exception e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when instanciating JMMRssReader", e);
            }
        }
        return handler;
    }

    /**
     * Inserts the item and its media through the superclass, then one images row per entry of
     * getJmmImages(), each tied to the item id; an item with 3 images gives 3 rows. The cast
     * assumes every item is a JMMRssItem, and mStatementImage must already be compiled.
     */
    @Override
    protected void insertItemInDB(SQLiteStatement statementItemInsert, SQLiteStatement statementMediaInsert,
        MyKTRssItem currentMyKTRssItem) {
        super.insertItemInDB(statementItemInsert, statementMediaInsert, currentMyKTRssItem);

        // A null image array writes no image rows, and an empty array writes none either.
        if (((JMMRssItem) currentMyKTRssItem).getJmmImages() != null) {
            final int imagesSize = ((JMMRssItem) currentMyKTRssItem).getJmmImages().length;
            for (int i = 0; i < imagesSize; i++) {
                ((StatementHelper) mStatementHelper).insertImage(mStatementImage,
                    toContentValueImage(((JMMRssItem) currentMyKTRssItem).getJmmImages()[i],
                        currentMyKTRssItem.getId()));
            }
        }

    }

    /**
     * Looks the item up by both its id and its article type and returns only _id, so the same id
     * stored with another getJmmTypeArticle() value is not matched.
     */
    @Override
    protected Cursor getCurrentItem(MyKTRssItem currentMyKTRssItem) {
        return getContentResolver().query(
            JMMContract.JMMItems.buildTypeItemUri(currentMyKTRssItem.getId(),
                Integer.toString(((JMMRssItem) currentMyKTRssItem).getJmmTypeArticle())), new String[] { "_id" }, null, null,
            null);
    }

    /**
     * Rewrites the row whose _id is baseColumnId from the item's ContentValues, passing the
     * article type to StatementHelper.updateItem; this method writes no image or media rows.
     */
    @Override
    protected void updateItemInDB(SQLiteStatement statementUpdate, MyKTRssItem currentMyKTRssItem, int baseColumnId) {
        if (mDebugMode) {
            Log.d(TAG, "updateItemInDB");
        }
        ((StatementHelper) mStatementHelper).updateItem(statementUpdate, currentMyKTRssItem.toContentValues(),
            baseColumnId, ((JMMRssItem) currentMyKTRssItem).getJmmTypeArticle());
    }

    /**
     * Builds the media row with the article type in jmm_media_type_article; returns null when the
     * item or its media is null, and leaves media_url out when the media has no URL.
     */
    @Override
    protected ContentValues toContentValueMedia(MyKTRssItem item) {
        ContentValues values = null;
        if (item != null && item.getMedia() != null) {
            final KTRssMediaItem media = item.getMedia();
            values = new ContentValues();
            values.put("media_item_id", item.getId());
            if (media.getUrl() != null) {
                values.put("media_url", media.getUrl().toExternalForm());
            }
            values.put("format", media.getFormat());
            values.put("type", media.getType());
            values.put("length", media.getLength());
            values.put("jmm_media_type_article", ((JMMRssItem) item).getJmmTypeArticle());
        }
        return values;
    }

    /**
     * Converts this image into {@link ContentValues} for inserting into the images table.
     * 
     * @return the values of the image linked to the given item id
     */
    protected ContentValues toContentValueImage(KTRssMediaItem media, String id) {
        // Always returns a row holding image_item_id; with null media that is its only value, and
        // image_url or type are each left out when null.
        ContentValues values = new ContentValues();

        values.put("image_item_id", id);

        if (media != null) {
            if (media.getUrl() != null) {
                values.put("image_url", media.getUrl().toExternalForm());
            }

            if (media.getType() != null) {
                values.put("type", media.getType());
            }
        }
        return values;
    }

    /**
     * Wraps the superclass feed sync with upkeep per feed. Before it, the breaking news feed drops
     * one item when it holds more than one; during it, mStatementImage is compiled for image rows;
     * after a successful sync, the carousel gets a new last_update and is cut to its 7 newest
     * items, the list feed to its 350 newest. Returns the superclass result unchanged.
     */
    @Override
    protected boolean getFeedContent(KTFeed aFeed, int begin, int nbResults, HashMap<String, String> mapParameters) {

        // TODO put in async task for handling cursor.close
        // deleting the previous breaking news
        if (aFeed.getId() == BREAKING_NEWS_CURSOR_ID) {

            // Rows of feed 2 ordered by date descending, so position 0 holds the first item in
            // that order.
            final Cursor cursor = getContentResolver().query(
                KTRssPlayerContract.Feeds.buildItemDirUri(String.valueOf(aFeed.getId())), ItemsQuery.PROJECTION_ALL,
                ItemsQuery.WHERE_ARTICLE_IN_FEEDS_ITEMS, null, ItemsQuery.ORDER_BY_ITEM_DATE_DESC);

            if (cursor != null && cursor.moveToFirst()) {

                final int nbBreakingNewsItem = cursor.getCount();
                if (mDebugMode) {
                    Log.d(TAG, "Items of breaking news type found :" + nbBreakingNewsItem);
                }

                // BREAKING NEWS TYPE
                // when there are several breaking news, the first one of the list is deleted
                if (nbBreakingNewsItem > 1) {
                    // Only the row at position 0 is deleted in each call, so three breaking news
                    // items become two before new content is fetched, and one item is left alone.
                    final int itemId = cursor.getInt(ItemsQuery.ITEM_ID);
                    final int id = cursor.getInt(ItemsQuery._ID);
                    // Two deletes per item: the item row itself, then its row in the feed-items
                    // table for this feed; each log fires only when exactly one row was removed.
                    int res = getContentResolver().delete(
                        KTRssPlayerContract.Items.buildItemUri(String.valueOf(itemId)), null, null);
                    if (res == 1 && mDebugMode) {
                        Log.d(TAG, "BN1 - Items with ITEM_ID:" + itemId + " deleted and _ID:" + id);
                    }
                    res = getContentResolver().delete(
                        KTRssPlayerContract.Feeds.buildFeedItemUri(String.valueOf(aFeed.getId()), String.valueOf(itemId)),
                        null, null);
                    if (res == 1 && mDebugMode) {
                        Log.d(TAG, "BN2 - Items with ITEM_ID:" + itemId + " deleted and _ID:" + id);
                    }
                } // END BREAKING NEWS

                cursor.close();
            }
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Compiled right before the superclass sync, because insertItemInDB binds images through
        // this field while that sync runs.
        mStatementImage = db.compileStatement("INSERT INTO images(image_url,type,image_item_id) VALUES (?,?,?);");

        final boolean result = super.getFeedContent(aFeed, begin, nbResults, mapParameters);

        // to avoid keeping a reference to the old statement
        mStatementImage = null;

        // only when the feed content was inserted
        if (result && aFeed.getId() == CAROUSEL_CURSOR_ID) {

            /**
             * set the date with a valid value
             */
            String now = StringUtils.dateToString(new Date(), DATE_PATTERN);

            // The carousel timestamp is stored as formatted text built from DATE_PATTERN, not as a
            // number.
            final ContentValues values = new ContentValues();
            values.put("last_update", now);
            getContentResolver().update(KTRssPlayerContract.Feeds.buildFeedUri(String.valueOf(aFeed.getId())), values,
                null, null);

            // TODO put in async task for handling cursor.close
            // deleting old carousel news if there are more than 7
            Cursor cursor = getContentResolver().query(
                KTRssPlayerContract.Feeds.buildItemDirUri(String.valueOf(aFeed.getId())), ItemsQuery.PROJECTION_ALL,
                ItemsQuery.WHERE_TYPE_ARTICLE_EQUALS_CAROUSEL, null, ItemsQuery.ORDER_BY_ITEM_DATE_DESC);

            if (cursor != null && cursor.moveToFirst()) {
                final int nbCarouselItem = cursor.getCount();
                if (mDebugMode) {
                    Log.d(TAG, "Items of carousel type found :" + nbCarouselItem);
                }

                // CAROUSEL_TYPE
                // delete old carousel news if there are more than 7
                if (nbCarouselItem > 7) {
                    // deleting old carousel articles
                    cursor.moveToPosition(7);
                    // moveToPosition(7) skips the seven newest rows and the loop deletes every
                    // later one; for example 10 carousel items delete positions 7, 8 and 9,
                    // leaving 7.
                    for (int i = 7; i < nbCarouselItem; i++) {
                        final int itemId = cursor.getInt(ItemsQuery.ITEM_ID);
                        final int id = cursor.getInt(ItemsQuery._ID);
                        // Same pair of deletes as for breaking news: the item row, then its row
                        // tying it to this feed.
                        int res = getContentResolver().delete(
                            KTRssPlayerContract.Items.buildItemUri(String.valueOf(itemId)), null, null);
                        if (res == 1 && mDebugMode) {
                            Log.d(TAG, "C1 - Items with ITEM_ID:" + itemId + " deleted and _ID:" + id);
                        }
                        res = getContentResolver().delete(
                            KTRssPlayerContract.Feeds.buildFeedItemUri(String.valueOf(aFeed.getId()),
                                String.valueOf(itemId)), null, null);
                        if (res == 1 && mDebugMode) {
                            Log.d(TAG, "C2 - Items with ITEM_ID:" + itemId + " deleted and _ID:" + id);
                        }
                        cursor.moveToNext();
                    }
                } // END CAROUSEL

                cursor.close();
            }
        }

        // Runs only when the sync succeeded and the feed is the list feed; it uses the same
        // ordering and two-step delete as the carousel, with a limit of 350.
        if (result && aFeed.getId() == LIST_CURSOR_ID) {
            // TODO put in async task for handling cursor.close
            Cursor cursor = getContentResolver().query(
                KTRssPlayerContract.Feeds.buildItemDirUri(String.valueOf(aFeed.getId())), ItemsQuery.PROJECTION_ALL,
                ItemsQuery.WHERE_TYPE_ARTICLE_EQUALS_LIST, null, ItemsQuery.ORDER_BY_ITEM_DATE_DESC);

            if (cursor != null && cursor.moveToFirst()) {
                final int nbItem = cursor.getCount();
                if (mDebugMode) {
                    Log.d(TAG, "Items found :" + nbItem);
                }

                // deleting old articles if there are more than 350
                if (nbItem > 350) {
                    // deleting old articles
                    cursor.moveToPosition(350);
                    // For example 352 list items delete the rows at positions 350 and 351, the
                    // last two in date-descending order.
                    for (int i = 350; i < nbItem; i++) {
                        final int itemId = cursor.getInt(ItemsQuery.ITEM_ID);
                        final int id = cursor.getInt(ItemsQuery._ID);
                        int res = getContentResolver().delete(
                            KTRssPlayerContract.Items.buildItemUri(String.valueOf(itemId)), null, null);
                        if (res == 1 && mDebugMode) {
                            Log.d(TAG, "A1 - Items with ITEM_ID:" + itemId + " deleted and _ID:" + id);
                        }
                        res = getContentResolver().delete(
                            KTRssPlayerContract.Feeds.buildFeedItemUri(String.valueOf(aFeed.getId()),
                                String.valueOf(itemId)), null, null);
                        if (res == 1 && mDebugMode) {
                            Log.d(TAG, "A2 - Items with ITEM_ID:" + itemId + " deleted and _ID:" + id);
                        }
                        cursor.moveToNext();
                    }
                } // END

                cursor.close();
            }
        }

        return result;
    }

    /**
     * Builds the page URL by appending begin and nbResults to the feed URL, so begin 20 and
     * nbResults 10 append "20/10". Carousel URLs always get "1/1", whatever paging was asked. The
     * request is a POST without parameters.
     */
    @Override
    protected HttpResponse downloadFeedContentFromWeb(String url, int begin, int nbResults,
        HashMap<String, String> mapParameters) {
        if (mDebugMode) {
            Log.d(TAG, "downloadFeedContentFromWeb()-begin=[" + begin + "]-nbResults=[" + nbResults + "]");
        }
        // sb is a static builder shared by every URL built in this class, so it must be emptied
        // before each use or the previous URL would stay in front of the new one.
        sb.setLength(0);
        if (url.contains(ARTICLE_CAROUSEL)) {
            sb.append(url).append(1).append(SEPARATOR_SLASH).append(1);
        } else {
            sb.append(url).append(begin).append(SEPARATOR_SLASH).append(nbResults);
        }
        HttpResponse mResponse = postData(sb.toString(), null, null);
        return mResponse;
    }

    /**
     * Every request of this service goes to the host of the setting <code>pelrolor.jmm.url</code>, by default
     * {@link #BASE_URL}, which the service URLs and the feed URLs of R.xml.feedlist are written with.
     */
    @Override
    protected HttpResponse postData(String url, ArrayList<String> keys, ArrayList<String> values) {
        // Swaps the host text before delegating: with the property unset, the default equals
        // BASE_URL and the URL is unchanged; with it set to a host H, URL_IDENTIFICATE becomes H
        // followed by "/services/login/". String.replace changes every occurrence, and URLs
        // without BASE_URL pass through as they are.
        return super.postData(url.replace(BASE_URL, System.getProperty("pelrolor.jmm.url", BASE_URL)), keys, values);
    }

    /**
     * Downloads the comments of the given item.
     * 
     * @param itemId Id of the item for which to download comments
     * @param begin start index of the comment list to download
     * @param nbResults number of results of the comment list to download
     * 
     * @return the comments, or null on error
     */
    public ArrayList<ContentValues> downloadComments(String itemId, int begin, int nbResults) {

        // For item "42", begin 0 and nbResults 30, "42/0/30" is appended to URL_COMMENTS.
        sb.setLength(0);
        sb.append(URL_COMMENTS).append(itemId).append(SEPARATOR_SLASH).append(begin).append(SEPARATOR_SLASH)
            .append(nbResults);

        final HttpResponse mResponse = postData(sb.toString(), null, null);

        ArrayList<ContentValues> comments = null;
        try {
            if (mResponse != null && mResponse.getEntity() != null) {
                // The SAX parse consumes the whole response stream; any caught parse or IO error
                // leaves comments null.
                CommentsHandler handler = parseComments(mResponse.getEntity().getContent());
                comments = handler.getComments();
            } else {
                Log.e(TAG, "Error, mResponse is null or mResponse.getEntity() is null");
            }
        } catch (SAXException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling downloadComments", e);
            }
        } catch (ParserConfigurationException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling downloadComments", e);
            }
        } catch (IllegalStateException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling downloadComments", e);
            }
        } catch (IOException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling downloadComments", e);
            }
        }

        // Null for a missing response, a missing entity or any caught exception; onHandleIntent
        // counts that as zero comments.
        return comments;
    }

    /**
     * Sends the login and the password to the server and parses the returned status.
     * 
     * @param login
     * @param password
     * @return the status handler, or null on error
     */
    public StatusHandler identificate(String login, String password) {
        if (mDebugMode) {
            Log.d(TAG, "identificate(login=[" + login + "]-password=[***])");
        }
        // Keys and values are two parallel lists in which the value at each index belongs to the
        // key at the same index, so they are always added in pairs.
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        parameters.add(PARAM_LOGIN);
        values.add(login);
        parameters.add(PARAM_PASSWORD);
        values.add(password);

        final HttpResponse mResponse = postData(URL_IDENTIFICATE, parameters, values);

        StatusHandler handler = null;

        try {
            if (mResponse != null && mResponse.getEntity() != null) {
                handler = parseStatus(mResponse.getEntity().getContent());
                // Returns the handler as soon as parsing succeeds; every other path falls through
                // to the final null. The debug log above prints "***" in place of the password.
                return handler;
            } else {
                if (mDebugMode) {
                    Log.e(TAG, "Error, mResponse is null or mResponse.getEntity() is null");
                }
            }
        } catch (SAXException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling identificate", e);
            }
        } catch (ParserConfigurationException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling identificate", e);
            }
        } catch (IllegalStateException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling identificate", e);
            }
        } catch (IOException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling identificate", e);
            }
        }

        return null;
    }

    /**
     * Sends a comment on the item to the server, as a reaction to the comment <code>idComment</code> when it is not -1.
     * 
     * @param itemId
     * @param token
     * @param description
     * @param idComment
     * @return the status returned by the server, or -1 on error
     */
    public int commentItem(String itemId, String token, String description, int idComment) {

        if (mDebugMode) {
            Log.d(TAG, "commentItem(itemId=[" + itemId + "]-token=[***]-description=[" + description
                + "]-commentId=[" + idComment + "])");
        }

        final ArrayList<String> parameters = new ArrayList<String>();
        final ArrayList<String> values = new ArrayList<String>();

        // These ones are mandatory
        parameters.add(PARAM_ID);
        values.add(itemId);
        parameters.add(PARAM_TOKEN);
        values.add(token);
        parameters.add(PARAM_DESCRIPTION);
        values.add(description);

        // For idComment 12, idComment=12 is added between description and idPlatform; -1 adds
        // nothing and the comment is sent without a parent.
        if (idComment != -1) {
            parameters.add(PARAM_ID_COMMENT_FOR_REACTION);
            values.add(String.valueOf(idComment));
        }

        parameters.add(PARAM_ID_PLATFORM);
        values.add(VALUE_ID_PLATFORM);

        final HttpResponse mResponse = postData(URL_ADD_COMMENT, parameters, values);

        StatusHandler handler = null;
        // status stays -1 unless the try block returns the parsed status directly.
        int status = -1;
        try {
            if (mResponse != null && mResponse.getEntity() != null) {
                handler = parseStatus(mResponse.getEntity().getContent());
                return handler.getStatus();
            } else {
                Log.e(TAG, "Error, mResponse is null or mResponse.getEntity() is null");
            }
        } catch (SAXException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling commentItem", e);
            }
        } catch (ParserConfigurationException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling commentItem", e);
            }
        } catch (IllegalStateException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling commentItem", e);
            }
        } catch (IOException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling commentItem", e);
            }
        }

        return status;
    }

    /**
     * Sends the rate of the item to the server.
     * 
     * @param itemId
     * @param token
     * @param rating
     * @return the status returned by the server, or -1 on error
     */
    public int sendRate(String itemId, String token, int rating) {
        if (mDebugMode) {
            Log.d(TAG, "sendRate(itemId=[" + itemId + "]-token=[***]-rating=[" + rating + "])");
        }
        final ArrayList<String> parameters = new ArrayList<String>();
        final ArrayList<String> values = new ArrayList<String>();

        // The rating goes as text under "note", after the item id and the token.
        parameters.add(PARAM_ID);
        values.add(itemId);
        parameters.add(PARAM_TOKEN);
        values.add(token);
        parameters.add(PARAM_NOTE);
        values.add(String.valueOf(rating));

        final HttpResponse mResponse = postData(URL_NOTE, parameters, values);

        StatusHandler handler = null;
        int status = -1;
        try {
            if (mResponse != null && mResponse.getEntity() != null) {
                handler = parseStatus(mResponse.getEntity().getContent());
                return handler.getStatus();
            } else {
                if (mDebugMode) {
                    Log.e(TAG, "Error, mResponse is null or mResponse.getEntity() is null");
                }
            }
        } catch (SAXException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling sendRate", e);
            }
        } catch (ParserConfigurationException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling sendRate", e);
            }
        } catch (IllegalStateException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling sendRate", e);
            }
        } catch (IOException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling sendRate", e);
            }
        }

        return status;
    }

    /**
     * Reports the given comment to the moderator.
     * 
     * @param token
     * @param commentId
     * @return the status returned by the server, or -1 on error
     */
    public int alertModerator(String token, int commentId) {
        if (mDebugMode) {
            Log.d(TAG, "sendRate(token=[***]-commentId=[" + commentId + "])");
        }
        final ArrayList<String> parameters = new ArrayList<String>();
        final ArrayList<String> values = new ArrayList<String>();

        parameters.add(PARAM_TOKEN);
        values.add(token);
        // The comment id goes under "id", the same name commentItem uses for the item id.
        parameters.add(PARAM_ID_COMMENT_FOR_ALERT);
        values.add(String.valueOf(commentId));

        final HttpResponse mResponse = postData(URL_ALERT_MODERATOR, parameters, values);

        StatusHandler handler = null;
        int status = -1;
        try {
            if (mResponse != null && mResponse.getEntity() != null) {
                handler = parseStatus(mResponse.getEntity().getContent());
                return handler.getStatus();
            } else {
                if (mDebugMode) {
                    Log.e(TAG, "Error, mResponse is null or mResponse.getEntity() is null");
                }
            }
        } catch (SAXException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling alertModerator", e);
            }
        } catch (ParserConfigurationException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling alertModerator", e);
            }
        } catch (IllegalStateException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling alertModerator", e);
            }
        } catch (IOException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when calling alertModerator", e);
            }
        }

        return status;
    }

    /**
     * Downloads the article with the given id.
     * 
     * @param itemId
     * @return the server response
     */
    public HttpResponse downloadItem(String itemId) {
        if (mDebugMode) {
            Log.d(TAG, "downloadItem(itemId=[" + itemId + "])");
        }
        // Resets the shared builder before appending the item id to URL_DOWNLAOD_ARTICLE.
        sb.setLength(0);
        sb.append(URL_DOWNLAOD_ARTICLE).append(itemId);
        return postData(sb.toString(), null, null);
    }

    /**
     * Downloads the info of the article with the given id.
     * 
     * @param idArticle
     * @return the server response
     */
    public HttpResponse downloadInfoArticle(String idArticle) {
        if (mDebugMode) {
            Log.d(TAG, "downloadInfoArticle(itemId=[" + idArticle + "])");
        }

        // Resets the shared builder before appending the article id to URL_INFO_ARTICLE.
        sb.setLength(0);
        sb.append(URL_INFO_ARTICLE).append(idArticle);
        return postData(sb.toString(), null, null);
    }

    /**
     * Downloads the item and inserts or updates it in the database, linked to the default feed.
     * 
     * <code>mReceiver</code> shall have been set to get the response to this {@link IntentService}.
     * 
     * @param itemId
     * @return true if the item was stored
     */
    protected boolean getFeedItemContent(String itemId) {

        // Returns true only after the transaction is marked successful and
        // STATUS_FEED_ITEM_DOWNLOADED is sent; every failure sends STATUS_ERROR and returns false.
        // The database is taken before the try, so finally can end a transaction left open.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        try {
            if (mDebugMode) {
                Log.d(TAG, "getFeedItemContent()-itemId=[" + itemId + "]");
            }

            final HttpResponse resp = downloadItem(itemId);

            if (resp != null && resp.getEntity() != null) {
                // The response body is wrapped as a byte stream with UTF-8 given as its encoding
                // before the reader parses it.
                final InputSource source = new InputSource(resp.getEntity().getContent());
                source.setEncoding("UTF-8");
                final KTRssReader handler = getKTRssHandler(source);
                final List<KTRssItem> mKTRssItemList = handler.readAll();
                if (mDebugMode) {
                    Log.d(TAG, "mKTRssItemList.size=" + mKTRssItemList.size());
                }

                // compiling the statements
                final SQLiteStatement statementItemInsert = db.compileStatement(mStatementHelper
                    .getItemInsertStatement());
                final SQLiteStatement statementItemUpdate = db.compileStatement(mStatementHelper
                    .getItemUpdateStatement());
                final SQLiteStatement statementMediaInsert = db.compileStatement(mStatementHelper
                    .getMediasInsertStatement());
                final SQLiteStatement statementFeedItemInsert = db.compileStatement(mStatementHelper
                    .getFeedItemInsertStatement());
                final SQLiteStatement statementFeedUpdate = db.compileStatement(mStatementHelper
                    .getFeedUpdateLastUpdateStatement());
                // insertItemInDB binds images through mStatementImage, so it is compiled here as
                // well; this method does not reset it afterwards.
                mStatementImage = db.compileStatement("INSERT INTO images(image_url,type,image_item_id) VALUES (?,?,?);");
                MyKTRssItem currentMyKTRssItem = null;

                Cursor c;
                int columnId;

                long start = System.currentTimeMillis();

                // inserting articles in DB
                db.beginTransaction();
                // The list is walked from its last element to its first; with one item the loop
                // runs once with i = 0, and an empty list skips it.
                final int size = mKTRssItemList.size() - 1;
                for (int i = size; i >= 0; i--) {
                    currentMyKTRssItem = (MyKTRssItem) mKTRssItemList.get(i);
                    // Every item gets the requested id as its guid, whatever guid the XML held.
                    currentMyKTRssItem.setGuid(String.valueOf(itemId));
                    // An existing row with this item id is updated through its _id; otherwise the
                    // item is inserted with its media and images.
                    c = getContentResolver().query(
                        KTRssPlayerContract.Items.buildItemUri(currentMyKTRssItem.getId()), new String[] { "_id" }, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        if (mDebugMode) {
                            Log.d(TAG, "todo : update item already inserted");
                            Log.d(TAG, "c.getColumnCount=" + c.getColumnCount());
                        }
                        columnId = c.getInt(c.getColumnIndex("_id"));
                        updateItemInDB(statementItemUpdate, currentMyKTRssItem, columnId);
                    } else {
                        insertItemInDB(statementItemInsert, statementMediaInsert, currentMyKTRssItem);
                    }
                    c.close(); // prevent memory leaks
                    // The item is tied to DEFAULT_FEED_ID only when no feed-item row exists yet,
                    // so downloading the same article twice gives one row. Integer.parseInt needs
                    // a numeric id; a NumberFormatException lands in the generic catch and sends
                    // STATUS_ERROR.
                    c = getContentResolver().query(
                        KTRssPlayerContract.Feeds.buildFeedItemUri(String.valueOf(DEFAULT_FEED_ID),
                            currentMyKTRssItem.getId()), null, null, null, null);
                    if (c != null && !c.moveToFirst()) {
                        // link item to feed
                        mStatementHelper.insertFeedItem(statementFeedItemInsert, DEFAULT_FEED_ID,
                            Integer.parseInt(currentMyKTRssItem.getId()));
                    }

                    c.close(); // prevent memory leaks
                }

                // The default feed's last_update uses a full pattern with weekday, year and
                // seconds, unlike the carousel's DATE_PATTERN.
                final String now = StringUtils.dateToString(new Date(), "EEE, dd MMM yyyy HH:mm:ss");

                // update feed last update date
                final ContentValues updateValues = new ContentValues();
                updateValues.put("last_update", now);
                mStatementHelper.updateFeedLastBuildDate(statementFeedUpdate, updateValues, DEFAULT_FEED_ID);

                // The success mark comes after all writes, so any exception before it leaves the
                // transaction unmarked and finally rolls it back.
                db.setTransactionSuccessful();
                if (mDebugMode) {
                    Log.d(TAG, "duration : " + (System.currentTimeMillis() - start));
                }

                if (mReceiver != null) {
                    Bundle bundleAttributes = new Bundle();
                    // The reply carries the current mode and the item id under
                    // EXTRA_ITEM_ID_TO_DOWNLOAD.
                    bundleAttributes.putInt("com.cyvivik.rssplayer.service.extra.EXTRA_MODE", mServiceMode);
                    bundleAttributes.putString(JMMSyncService.EXTRA_ITEM_ID_TO_DOWNLOAD, itemId);
                    mReceiver.send(STATUS_FEED_ITEM_DOWNLOADED, bundleAttributes);
                }
                return true;

            } else {
                if (mDebugMode) {
                    Log.e(TAG, "Error, resp is null for downloadItem");
                }
                if (mReceiver != null) {
                    mReceiver.send(STATUS_ERROR, Bundle.EMPTY);
                }
            }
        } catch (MalformedURLException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when inserting item", e);
            }
            if (mReceiver != null) {
                mReceiver.send(STATUS_ERROR, Bundle.EMPTY);
            }
            // This catch returns directly; the other catches fall through to the final return
            // false with the same result.
            return false;
        } catch (IOException e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when inserting item", e);
            }
            if (mReceiver != null) {
                mReceiver.send(STATUS_ERROR, Bundle.EMPTY);
            }
        } catch (KTRssReaderDataCorruptedException e) {
            // This failure is printed to the standard error stream whatever the value of
            // mDebugMode.
            e.printStackTrace();
            if (mReceiver != null) {
                mReceiver.send(STATUS_ERROR, Bundle.EMPTY);
            }
        } catch (Exception e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when inserting item", e);
            }
            if (mReceiver != null) {
                mReceiver.send(STATUS_ERROR, Bundle.EMPTY);
            }
        } finally {
            // beginTransaction runs only after a usable response, so for a null response, or an
            // exception before it, no transaction is open; inTransaction guards endTransaction in
            // that case.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return false;
    }

    /**
     * Downloads the info of the article (number of comments and note) and updates the article in the database.
     * 
     * @param itemId
     * @return the parsed info, or null on error
     */
    protected InfoArticleHandler insertInfoArticle(String itemId) {

        // The handler is returned once the reply is parsed, even when the article row is missing;
        // it is null when the response, its entity or the parse failed.
        InfoArticleHandler handler = null;
        if (mDebugMode) {
            Log.d(TAG, "getInfoArticle()-itemId=[" + itemId + "]");
        }

        final HttpResponse resp = downloadInfoArticle(itemId);
        if (resp == null) {
            if (mDebugMode) {
                Log.e(TAG, "Error, resp is null for downloadInfoArticle");
            }
        } else {
            try {
                if (resp != null && resp.getEntity() != null) {
                    handler = parseInfoArticle(resp.getEntity().getContent());

                    if (mDebugMode) {
                        Log.d(TAG, "handler.getId()=" + handler.getId());
                        Log.d(TAG, "handler.getComments()=" + handler.getComments());
                        Log.d(TAG, "handler.getNote()=" + handler.getNote());
                    }

                    final Cursor c = getContentResolver().query(KTRssPlayerContract.Items.buildItemUri(itemId),
                        new String[] { "_id", "jmm_comments", "jmm_note" }, null, null, null);
                    // The update targets the row by the _id found through the item id and writes
                    // only jmm_comments and jmm_note.
                    if (c != null && !c.moveToFirst()) {
                        Log.e(TAG, "Error, article not found in database");
                    } else {
                        // update the article
                        if (mDebugMode) {
                            Log.d(TAG, "Update item already inserted");
                            Log.d(TAG,
                                "c.getColumnIndex(JMMItems.JMM_COMMENTS) = " + c.getInt(c.getColumnIndex("jmm_comments")));
                            Log.d(TAG,
                                "c.getInt(c.getColumnIndex(JMMItems.JMM_NOTE)) = " + c.getInt(c.getColumnIndex("jmm_note")));
                        }
                        final int columnId = c.getInt(c.getColumnIndex("_id"));
                        final ContentValues newCV = new ContentValues();
                        // For example a reply with 5 comments and note 3.5 stores 5 in
                        // jmm_comments and 3.5 in jmm_note.
                        newCV.put("jmm_comments", handler.getComments());
                        newCV.put("jmm_note", handler.getNote());

                        final String[] selectionArgs = { String.valueOf(columnId) };
                        getContentResolver().update(KTRssPlayerContract.Items.CONTENT_URI, newCV, "_id=?",
                            selectionArgs);

                    }
                    c.close(); // prevent memory leaks
                    return handler;
                } else {
                    if (mDebugMode) {
                        Log.e(TAG, "Error, mResponse is null or mResponse.getEntity() is null");
                    }
                }
            } catch (SAXException e) {
                if (mDebugMode) {
                    Log.e(TAG, "Error when calling insertInfoArticle", e);
                }
            } catch (ParserConfigurationException e) {
                if (mDebugMode) {
                    Log.e(TAG, "Error when calling insertInfoArticle", e);
                }
            } catch (IllegalStateException e) {
                if (mDebugMode) {
                    Log.e(TAG, "Error when calling insertInfoArticle", e);
                }
            } catch (IOException e) {
                if (mDebugMode) {
                    Log.e(TAG, "Error when calling insertInfoArticle", e);
                }
            }
            // Reached only when the try did not return, that is for a missing entity or a caught
            // exception, so the method then returns null.
            handler = null;
        }
        return handler;
    }

    /**
     * Handler parsing a list of comments asociated to one article
     * 
     * @param content
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public static CommentsHandler parseComments(InputStream content) throws SAXException, IOException,
        ParserConfigurationException {
        // Each call builds its own factory and parser, so calls share no parser state.
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        // the handlers match localName, which SAX reports only when namespaces are processed
        spf.setNamespaceAware(true);
        // External general and parameter entities are switched off, so the parser does not load
        // content referenced from outside the document.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final SAXParser sp = spf.newSAXParser();
        final CommentsHandler handler = new CommentsHandler();
        // Parsing is synchronous: the handler holds the whole result when parse returns, and the
        // stream has been read to its end.
        sp.parse(content, handler);
        return handler;

    }

    /**
     * Handler retreiving the status of an operation on the server
     * 
     * @param content
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public static StatusHandler parseStatus(InputStream content) throws SAXException, IOException,
        ParserConfigurationException {
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        // the handlers match localName, which SAX reports only when namespaces are processed
        spf.setNamespaceAware(true);
        // Same entity settings as parseComments; the reply only has to yield a status and, for
        // logins, a token.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final SAXParser sp = spf.newSAXParser();
        final StatusHandler handler = new StatusHandler();
        // The caller reads getStatus(), and for identification getToken(), from the handler after
        // this returns.
        sp.parse(content, handler);
        return handler;

    }

    /**
     * Parses the info of an article
     * 
     * @param content
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public static InfoArticleHandler parseInfoArticle(InputStream content) throws SAXException, IOException,
        ParserConfigurationException {
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        // the handlers match localName, which SAX reports only when namespaces are processed
        spf.setNamespaceAware(true);
        // Same entity settings as the other two parsers, applied before the parser is created.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final SAXParser sp = spf.newSAXParser();
        final InfoArticleHandler handler = new InfoArticleHandler();
        // After parsing, the handler exposes the id, the comment count and the note that
        // insertInfoArticle writes to the items table.
        sp.parse(content, handler);
        return handler;

    }

    /**
     * Items from list query parameters.
     */
    public interface ItemsQuery {

        /**
         * Column order fixes the indexes below: _ID reads column 0 and ITEM_ID column 1 of cursors
         * built with this projection.
         */
        String[] PROJECTION_ALL = new String[] { "_id", "item_id" };

        int _ID = 0;

        int ITEM_ID = 1;

        /**
         * The subqueries select items tied to feeds 1, 0 and 2; these literals must stay in step
         * with CAROUSEL_CURSOR_ID, LIST_CURSOR_ID and BREAKING_NEWS_CURSOR_ID.
         */
        String WHERE_TYPE_ARTICLE_EQUALS_CAROUSEL = "items.item_id IN ( SELECT feeds_items.item_id FROM feeds_items WHERE feeds_items.feed_id = 1)";

        String WHERE_TYPE_ARTICLE_EQUALS_LIST = "items.item_id IN ( SELECT feeds_items.item_id FROM feeds_items WHERE feeds_items.feed_id = 0)";

        String WHERE_ARTICLE_IN_FEEDS_ITEMS = "items.item_id IN ( SELECT feeds_items.item_id FROM feeds_items WHERE feeds_items.feed_id = 2)";

        /**
         * Newest first, so trimming keeps the rows below each limit and deletes the later ones.
         */
        String ORDER_BY_ITEM_DATE_DESC = "date DESC";

    }

}
