/*
 * Flattened news record built from an ArticleDetail plus a type code and a breaking flag, with
 * Gson keys and ORMLite columns for its content fields. The type and breaking values are plain
 * ints with no server key of their own, so they come from the constructor or setType. The static
 * key getters return the column names for nid, type and isBreaking.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.pelrolor.db.SerializableCollectionsType;

import java.util.ArrayList;

public class News {

    /**
     * Int codes for the breaking flag: 0 means not breaking and 1 means breaking.
     */
    public enum isBreaking {

        NOTBREAKING(0), BREAKING(1);
        private final int mIsBreaking;

        isBreaking(final int pIntValue) {
            mIsBreaking = pIntValue;
        }

        public int getValue() {
            return mIsBreaking;
        }
    }

    /**
     * Int codes for mType. The numbers overlap BaseArticle.Type, where 0 means BLOG rather than
     * FOCUS, so values from the two enums are not interchangeable.
     */
    public enum Type {

        FOCUS(0), BREAKING(1), SPECIAL_EDITION(2);
        private final int mValue;
        Type(final int pValue) {
            mValue = pValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static String getIsBreakingKey() {
        return "isBreaking";
    }

    public static String getTypeKey() {
        return "type";
    }

    public static String getnidKey() {
        return "nid";
    }

    /**
     * Primary key, filled from the nid key and column; it is the same id as the source article's.
     */
    @SerializedName("nid")
    @DatabaseField(columnName = "nid", id = true)
    public String mId;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    public String mTitle;

    @SerializedName("description")
    @DatabaseField(columnName = "description")
    public String mDescription;

    @SerializedName("content")
    @DatabaseField(columnName = "content")
    public String mContent;

    @SerializedName("images")
    @DatabaseField(columnName = "images", persisterClass = SerializableCollectionsType.class)
    public ArrayList<Image> mImages = new ArrayList<Image>();

    @SerializedName("categorie")
    @DatabaseField(columnName = "categorie")
    public String mCategorie;

    @SerializedName("publication_date")
    @DatabaseField(columnName = "publication_date")
    public String mPublicationDate;

    /**
     * Not tied to the server's type key; set through the constructor or setType.
     */
    @DatabaseField(columnName = "type")
    private int mType;

    @DatabaseField(columnName = "isBreaking")
    private int mIsBreaking;

    public News() {

    }

    /**
     * Copies the summary and content fields from the detail, sharing its images list, and drops
     * tags, counts, URL and related items.
     */
    public News(final ArticleDetail pArticleDetail, final int pType, final int pIsBreaking) {
        mId = pArticleDetail.getNid();
        mTitle = pArticleDetail.getTitle();
        mPublicationDate = pArticleDetail.getPublicationDate();
        mCategorie = pArticleDetail.getCategory();
        mDescription = pArticleDetail.getDescription();
        mContent = pArticleDetail.getContent();
        mImages = pArticleDetail.getImages();
        mType = pType;
        mIsBreaking = pIsBreaking;
    }

    public String getCategorie() {
        return mCategorie;
    }

    public String getContent() {
        return mContent;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getId() {
        return mId;
    }

    public ArrayList<Image> getImages() {
        return mImages;
    }

    public String getPublicationDate() {
        return mPublicationDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public void setCategorie(final String pCategorie) {
        mCategorie = pCategorie;
    }

    public void setContent(final String pContent) {
        mContent = pContent;
    }

    public void setDescription(final String pDescription) {
        mDescription = pDescription;
    }

    public void setId(final String pId) {
        mId = pId;
    }

    public void setImages(final ArrayList<Image> pImages) {
        mImages = pImages;
    }

    /**
     * The name keeps the snake case of the JSON key but writes mPublicationDate.
     */
    public void setPublication_date(final String pPublication_date) {
        mPublicationDate = pPublication_date;
    }

    public void setTitle(final String pTitle) {
        mTitle = pTitle;
    }

    public void setType(final int pType) {
        mType = pType;
    }
}
