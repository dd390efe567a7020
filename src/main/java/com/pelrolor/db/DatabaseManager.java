/*
 * Single entry point for the app's offline cache, built on DatabaseHelper. Reads return null or a
 * new empty list when a query fails. Writes catch SQLException, print it and stop, without telling
 * the caller. Update methods that take doClearOldEntries first empty the table, plus related
 * ArticleDetail rows of one type, and insert only if that clear succeeded. Each item is then
 * stored with createOrUpdate. Home news keeps each item twice: a News row carrying its type and
 * breaking flag, and the full ArticleDetail row, which getArticlesTitle later looks up by id.
 */
package com.pelrolor.db;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.pelrolor.model.Article;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.model.Comment;
import com.pelrolor.model.News;
import com.pelrolor.model.TvProgram;
import com.pelrolor.model.Video;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    private DatabaseHelper mHelper;

    public DatabaseManager(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    /**
     * Details are shared by several lists, so only those of type BLOG are deleted along with the
     * article rows. The return value is that of emptying the Article table.
     */
    public boolean clearArticles() {
        removeArticleDetail();
        return getHelper().clearArticles();
    }

    /**
     * Used by updateComments, whose inserts depend on the returned result of emptying the whole
     * Comment table.
     */
    public boolean clearComment(int articleId) {
        removeComment(articleId);
        return getHelper().clearComment();
    }

    /**
     * Also drops SPECIAL_EDITION details, because updateBreakingNews writes that detail again
     * after clearing.
     */
    public boolean clearHomeNews() {
        removeSpecialEditionDetail();
        return getHelper().clearHomeNews();
    }

    /**
     * ZAP-type details are treated as the video details and removed together with the video rows.
     */
    public boolean clearVideos() {
        removeVideoDetail();
        return getHelper().clearVideos();
    }

    /**
     * queryForFirst gives null when no detail has this id, just as a SQLException does.
     */
    public ArticleDetail getArticleDetail(String id) {
        ArticleDetail articleDetail = null;
        try {
            articleDetail = getHelper().getArticleDetailDAO().queryBuilder()
                    .where().eq(BaseArticle.getIdKey(), id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return articleDetail;
    }

    public List<Article> getArticles() {
        try {
            return getHelper().getArticlesDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Returns one detail per focus News row, in the same order. A focus item without a stored
     * detail adds a null entry instead of being skipped.
     */
    public List<ArticleDetail> getArticlesTitle() {
        List<ArticleDetail> articleDetailList = new ArrayList<>();
        try {
            List<News> focusNewsList = getFocusNews();
            for (int i = 0; i < focusNewsList.size(); i++) {
                articleDetailList.add(getHelper().getArticleDetailDAO().queryBuilder().where()
                        .eq(BaseArticle.getIdKey(), focusNewsList.get(i).getId()).queryForFirst());
            }
            return articleDetailList;
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Matches on the breaking flag, not the type, so it also finds a breaking item that
     * updateBreakingNews stored as FOCUS.
     */
    public News getBreakingNews() {
        News news = null;
        try {
            news = getHelper().getNewsDAO().queryBuilder()
                    .where().eq(News.getIsBreakingKey(), News.Type.BREAKING.getValue()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return news;
    }

    /**
     * An empty Comment table, or any SQLException, yields a new empty list.
     */
    public List<Comment> getComments(String id) {
        try {
            if (getHelper().getCommentDAO().queryForAll().size() > 0) {
                return getHelper().getCommentDAO().queryForEq(Comment.getArticleIDKey(), id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<News> getFocusNews() {
        try {
            if (getHelper().getNewsDAO().queryForAll().size() > 0) {
                return getHelper().getNewsDAO().queryForEq(News.getTypeKey(), News.Type.FOCUS.getValue());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Matches on the nid key, not the row id.
     */
    public News getNewsById(String id) {
        News news = null;
        try {
            news = getHelper().getNewsDAO().queryBuilder()
                    .where().eq(News.getnidKey(), id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return news;
    }

    public News getSpecialEditionNews() {
        News specialEdition = null;
        try {
            specialEdition = getHelper().getNewsDAO().queryBuilder()
                    .where().eq(News.getTypeKey(), News.Type.SPECIAL_EDITION.getValue()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return specialEdition;
    }

    public List<TvProgram> getTvPrograms() {
        try {
            return getHelper().getTvProgramDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<Video> getVideos() {
        try {
            return getHelper().getVideosDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Only BLOG-type details are deleted; other details stay.
     */
    public void removeArticleDetail() {
        try {
            DeleteBuilder<ArticleDetail, Integer> deleteBuilder = getHelper().getArticleDetailDAO().deleteBuilder();
            deleteBuilder.where().eq(BaseArticle.getTypeKey(), BaseArticle.Type.BLOG.getValue());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the article id stored through setArticleId in updateComments and
     * updateCommentsPager.
     */
    public void removeComment(int id) {
        try {
            DeleteBuilder<Comment, Integer> deleteBuilder = getHelper().getCommentDAO().deleteBuilder();
            deleteBuilder.where().eq(Comment.getArticleIDKey(), id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeSpecialEditionDetail() {
        try {
            DeleteBuilder<ArticleDetail, Integer> deleteBuilder = getHelper().getArticleDetailDAO().deleteBuilder();
            deleteBuilder.where().eq(BaseArticle.getTypeKey(), BaseArticle.Type.SPECIAL_EDITION.getValue());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeVideoDetail() {
        try {
            DeleteBuilder<ArticleDetail, Integer> deleteBuilder = getHelper().getArticleDetailDAO().deleteBuilder();
            deleteBuilder.where().eq(BaseArticle.getTypeKey(), BaseArticle.Type.ZAP.getValue());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null detail is ignored. Otherwise the row is inserted or replaced by its id.
     */
    public void updateArticleDetail(ArticleDetail articleDetail) {
        if (articleDetail != null) {
            try {
                getHelper().getArticleDetailDAO().createOrUpdate(articleDetail);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateArticles(List<Article> articles, boolean doClearOldEntries) {
        try {
            // Nothing is written when articles is null. When doClearOldEntries is true,
            // clearArticles must return true first. For example, with 3 articles and a clear that
            // fails, 0 rows are written. With false, the 3 rows are upserted over the existing
            // ones.
            if (articles != null && (!doClearOldEntries || (doClearOldEntries && clearArticles()))) {
                for (Article article : articles) {
                    getHelper().getArticlesDAO().createOrUpdate(article);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateBreakingNews(ArticleDetail specialEdition, ArticleDetail breakingNews,
                                   ArrayList<ArticleDetail> articleDetailList) {
        try {
            // clearHomeNews empties the News table, so every News row after this point comes from
            // this call.
            if (clearHomeNews()) {
                if (articleDetailList != null && articleDetailList.size() > 0) {
                    for (ArticleDetail articleDetail : articleDetailList) {
                        // Each focus item becomes a FOCUS, not-breaking News row, and its full
                        // detail is upserted beside it.
                        getHelper().getNewsDAO().createOrUpdate(new News(articleDetail, News.Type.FOCUS.getValue(),
                                News.isBreaking.NOTBREAKING.getValue()));
                        getHelper().getArticleDetailDAO().createOrUpdate(articleDetail);
                    }
                }
                if (breakingNews != null) {
                    // After the clear, a News row with this nid can only come from the focus loop
                    // above. In that case the breaking item is written with type FOCUS, otherwise
                    // with type BREAKING. Either way it gets the BREAKING flag that
                    // getBreakingNews looks for.
                    if (getNewsById(breakingNews.getNid()) != null) {
                        getHelper().getNewsDAO().createOrUpdate(new News(breakingNews, News.Type.FOCUS.getValue(),
                                News.isBreaking.BREAKING.getValue()));
                    } else
                        getHelper().getNewsDAO().createOrUpdate(new News(breakingNews, News.Type.BREAKING.getValue(),
                                News.isBreaking.BREAKING.getValue()));
                    getHelper().getArticleDetailDAO().createOrUpdate(breakingNews);
                }
                // The special edition becomes a SPECIAL_EDITION News row, which
                // getSpecialEditionNews reads back.
                if (specialEdition != null) {
                    getHelper().getNewsDAO().createOrUpdate(new News(specialEdition, News.Type.SPECIAL_EDITION.getValue(),
                            News.isBreaking.NOTBREAKING.getValue()));
                    getHelper().getArticleDetailDAO().createOrUpdate(specialEdition);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateComments(List<Comment> comments, int articleId) {
        try {
            // Inserts run only after a successful clear. Each comment is tagged with articleId
            // first, so that getComments can find it by article.
            if (clearComment(articleId)) {
                for (Comment comment : comments) {
                    comment.setArticleId(articleId);
                    getHelper().getCommentDAO().createOrUpdate(comment);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds further pages of comments without clearing, so earlier pages stay stored.
     */
    public void updateCommentsPager(List<Comment> comments, int articleId) {
        try {
            for (Comment comment : comments) {
                comment.setArticleId(articleId);
                getHelper().getCommentDAO().createOrUpdate(comment);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each detail is stored twice: as a new Article row in the article list and as the full
     * ArticleDetail row. The same clear rule as updateArticles applies.
     */
    public void updateFullArticles(List<ArticleDetail> articles, boolean doClearOldEntries) {
        try {
            if (articles != null && (!doClearOldEntries || (doClearOldEntries && clearArticles()))) {
                for (ArticleDetail articleDetail : articles) {
                    getHelper().getArticlesDAO().createOrUpdate(new Article(articleDetail));
                    updateArticleDetail(articleDetail);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateTvPrograms(List<TvProgram> tvPrograms, boolean doClearOldEntries) {
        try {
            // Same rule as updateArticles: a null list writes nothing, and a requested clear must
            // succeed before inserting.
            if (tvPrograms != null && (!doClearOldEntries || (doClearOldEntries && clearTvPrograms()))) {
                for (TvProgram tvProgram : tvPrograms) {
                    getHelper().getTvProgramDAO().createOrUpdate(tvProgram);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateVideos(List<Video> videos, boolean doClearOldEntries) {
        try {
            // Same rule as updateArticles, with clearVideos also dropping ZAP-type details first.
            if (videos != null && (!doClearOldEntries || (doClearOldEntries && clearVideos()))) {
                for (Video video : videos) {
                    getHelper().getVideosDAO().createOrUpdate(video);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private DatabaseHelper getHelper() {
        return mHelper;
    }

    /**
     * Empties the TV program table and has no related detail rows to remove.
     */
    public boolean clearTvPrograms() {
        return getHelper().clearTvPrograms();
    }

}
