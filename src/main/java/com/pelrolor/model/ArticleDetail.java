/*
 * Full article payload, parsed by Gson from the server keys and stored by ORMLite in the
 * ArticleDetail table. It adds body content and related videos and news to the BaseArticle
 * columns. Each related list is written as a single column through SerializableCollectionsType and
 * starts empty rather than null, so readers can iterate it when the JSON omits the key.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrolor.db.SerializableCollectionsType;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "ArticleDetail")
public class ArticleDetail extends BaseArticle {

    @DatabaseField(columnName = "content")
    @SerializedName("content")
    private String mContent;

    @DatabaseField(columnName = "related_videos", persisterClass = SerializableCollectionsType.class)
    @SerializedName("related_videos")
    private List<RelatedVideo> mRelatedVideos = new ArrayList<RelatedVideo>();

    @DatabaseField(columnName = "related_news", persisterClass = SerializableCollectionsType.class)
    @SerializedName("related_news")
    private List<BaseArticle> mRelatedNews = new ArrayList<BaseArticle>();


    public String getContent() {
        return mContent;
    }

    public List<BaseArticle> getRelatedNews() {
        return mRelatedNews;
    }

    public List<RelatedVideo> getRelatedVideos() {
        return mRelatedVideos;
    }

    public void setContent(final String pContent) {
        mContent = pContent;
    }

    public void setRelatedNews(final List<BaseArticle> pRelatedNews) {
        mRelatedNews = pRelatedNews;
    }

    public void setRelatedVideos(final List<RelatedVideo> pRelatedVideos) {
        mRelatedVideos = pRelatedVideos;
    }
}
