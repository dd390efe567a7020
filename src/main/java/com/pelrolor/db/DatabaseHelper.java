/*
 * ORMLite open helper for the local cache of six model tables, whose table config comes from the
 * raw resource db_cfg. On first open it creates every table. When DATABASE_VERSION changes it
 * drops and recreates each table, so every cached row is lost instead of being migrated. DAOs are
 * made on first request and kept in fields. The clear methods empty one table and report success
 * as a boolean. DatabaseManager is the caller of these package-private methods, and it uses those
 * booleans to decide whether to insert fresh data.
 */
package com.pelrolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelrolor.R;
import com.pelrolor.global.AppLogger;
import com.pelrolor.model.Article;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.Comment;
import com.pelrolor.model.News;
import com.pelrolor.model.TvProgram;
import com.pelrolor.model.Video;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Database Name
     */
    private static final String DATABASE_NAME = "db";
    /**
     * Database Version Number
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Each DAO field stays null until its getter first succeeds. If getDao throws, the field stays
     * null, the getter returns null, and the next call tries again.
     */
    private Dao<News, Integer> mHomeNewsDao = null;
    private Dao<Article, Integer> mArticlesDao = null;
    private Dao<Video, Integer> mVideosDao = null;
    private Dao<Comment, Integer> mCommentDao = null;
    private Dao<TvProgram, Integer> mTvProgramDao = null;
    private Dao<ArticleDetail, Integer> mArticleDetailDao = null;

    public DatabaseHelper(Context context) {
        // The last argument is the config resource produced by DataMapperHelper, so it must match
        // the current model annotations.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.db_cfg);
    }

    /**
     * clearTable deletes every row but keeps the table. A SQLException is printed and turned into
     * false, and DatabaseManager then skips its inserts.
     */
    boolean clearArticles() {
        try {
            TableUtils.clearTable(connectionSource, Article.class);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    boolean clearComment() {
        try {
            TableUtils.clearTable(connectionSource, Comment.class);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    boolean clearHomeNews() {
        try {
            TableUtils.clearTable(connectionSource, News.class);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    boolean clearTvPrograms() {
        try {
            TableUtils.clearTable(connectionSource, TvProgram.class);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    boolean clearVideos() {
        try {
            TableUtils.clearTable(connectionSource, Video.class);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the cached DAO. It is null only when getDao has failed so far.
     */
    Dao<ArticleDetail, Integer> getArticleDetailDAO() {
        if (mArticleDetailDao == null) {
            try {
                mArticleDetailDao = getDao(ArticleDetail.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mArticleDetailDao;
    }

    Dao<Article, Integer> getArticlesDAO() {
        if (mArticlesDao == null) {
            try {
                mArticlesDao = getDao(Article.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mArticlesDao;
    }

    Dao<Comment, Integer> getCommentDAO() {
        if (mCommentDao == null) {
            try {
                mCommentDao = getDao(Comment.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mCommentDao;
    }

    Dao<News, Integer> getNewsDAO() {
        if (mHomeNewsDao == null) {
            try {
                mHomeNewsDao = getDao(News.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mHomeNewsDao;
    }

    Dao<TvProgram, Integer> getTvProgramDAO() {
        if (mTvProgramDao == null) {
            try {
                mTvProgramDao = getDao(TvProgram.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mTvProgramDao;
    }

    Dao<Video, Integer> getVideosDAO() {
        if (mVideosDao == null) {
            try {
                mVideosDao = getDao(Video.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mVideosDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        // All six creations share one try, so an exception stops at the failing table, the tables
        // after it are not created, and the error is only logged.
        try {
            TableUtils.createTable(connectionSource, News.class);
            TableUtils.createTable(connectionSource, Article.class);
            TableUtils.createTable(connectionSource, Video.class);
            TableUtils.createTable(connectionSource, TvProgram.class);
            TableUtils.createTable(connectionSource, ArticleDetail.class);
            TableUtils.createTable(connectionSource, Comment.class);

            AppLogger.info(TAG, "Database Created Successfully");
        } catch (SQLException e) {
            AppLogger.error(TAG, "SQLException: " + e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read, so every version change takes this same path.
        // The true argument makes dropTable ignore errors, for example a table that does not
        // exist.
        try {
            TableUtils.dropTable(connectionSource, News.class, true);
            TableUtils.createTable(connectionSource, News.class);


            TableUtils.dropTable(connectionSource, Article.class, true);
            TableUtils.createTable(connectionSource, Article.class);

            TableUtils.dropTable(connectionSource, Video.class, true);
            TableUtils.createTable(connectionSource, Video.class);

            TableUtils.dropTable(connectionSource, TvProgram.class, true);
            TableUtils.createTable(connectionSource, TvProgram.class);

            TableUtils.dropTable(connectionSource, ArticleDetail.class, true);
            TableUtils.createTable(connectionSource, ArticleDetail.class);

            TableUtils.dropTable(connectionSource, Comment.class, true);
            TableUtils.createTable(connectionSource, Comment.class);

            AppLogger.info(TAG, "Database Updated Successfully");
        } catch (SQLException e) {
            AppLogger.error(TAG, "SQLException: " + e);
        }
    }
}
