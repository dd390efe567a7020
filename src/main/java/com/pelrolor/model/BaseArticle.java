/*
 * Common article fields shared by the summary and detail models, each mapped to one key for Gson
 * parsing and one column name for ORMLite storage. Subclasses declare the table, since this class
 * has no DatabaseTable annotation. The article kind is kept as a plain int in mType and converted
 * to and from the nested Type enum, while video status is judged separately from the category
 * text. It implements Serializable, so whole articles, including their tag and image lists, can be
 * Java-serialized.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.pelrolor.db.SerializableCollectionsType;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseArticle implements Serializable {

    /**
     * Returns the nid column name, which matches the id column declared on mNid.
     */
    public static String getIdKey() {
        return "nid";
    }

    public static String getTypeKey() {
        return "type";
    }
    /**
     * Maps article kinds to the ints stored in mType. toType reverses the mapping, and any number
     * other than 1 or 2, such as 5 or -1, falls back to BLOG.
     */
    public enum Type {
        BLOG(0), ZAP(1), SPECIAL_EDITION(2);

        private final int mValue;

        Type(final int pValue) {
            mValue = pValue;
        }

        public static Type toType(final int pIndex) {
            switch (pIndex) {
                case 1:
                    return ZAP;
                case 2:
                    return SPECIAL_EDITION;
                case 0:
                default:
                    return BLOG;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Category text that marks an article as a video in isVideo; the comparison is exact and
     * case-sensitive.
     */
    private static final String ZAP_KEY = "Vidéos";

    /**
     * Primary key for ORMLite, and the only field that Article.equals and hashCode use.
     */
    @SerializedName("nid")
    @DatabaseField(columnName = "nid", id = true)
    protected String mNid;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    protected String mTitle;

    @SerializedName("publication_date")
    @DatabaseField(columnName = "publication_date")
    protected String mPublication_date;

    @SerializedName("canonical_url")
    @DatabaseField(columnName = "canonical_url")
    protected String mCanonicalUrl;

    @SerializedName("description")
    @DatabaseField(columnName = "description")
    protected String mDescription;

    @SerializedName("views_count")
    @DatabaseField(columnName = "views_count")
    protected String mViewsCount;

    @SerializedName("comments_count")
    @DatabaseField(columnName = "comments_count")
    protected String mCommentsCount;

    /**
     * Both the JSON key and the column are spelled categorie.
     */
    @SerializedName("categorie")
    @DatabaseField(columnName = "categorie")
    protected String mCategory;


    @SerializedName("tags")
    @DatabaseField(columnName = "tags", persisterClass = SerializableCollectionsType.class)
    protected ArrayList<String> mTags = new ArrayList<String>();

    @SerializedName("images")
    @DatabaseField(columnName = "images", persisterClass = SerializableCollectionsType.class)
    protected ArrayList<Image> mImages = new ArrayList<Image>();

    /**
     * Stored as an int rather than the enum. It stays 0, the BLOG value, unless the JSON type key
     * or setType supplies another.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    protected int mType = Type.BLOG.getValue();

    public String getCanonicalUrl() {
        return mCanonicalUrl;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getCommentsCount() {
        return mCommentsCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public ArrayList<Image> getImages() {
        return mImages;
    }

    public String getNid() {
        return mNid;
    }

    public String getPublicationDate() {
        return mPublication_date;
    }

    public ArrayList<String> getTags() {
        return mTags;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getViewsCount() {
        return mViewsCount;
    }

    public boolean isSpecialEdition() {
        return Type.SPECIAL_EDITION.getValue() == mType;
    }

    /**
     * Video status comes from the category, not from mType, so a ZAP-typed article with another
     * category returns false.
     */
    public boolean isVideo() {
        return ZAP_KEY.equals(mCategory);
    }

    public void setCanonicalUrl(final String pCanonicalUrl) {
        mCanonicalUrl = pCanonicalUrl;
    }

    public void setCategory(final String pCategory) {
        mCategory = pCategory;
    }

    public void setCommentsCount(final String pCommentsCount) {
        mCommentsCount = pCommentsCount;
    }

    public void setDescription(final String pDescription) {
        mDescription = pDescription;
    }

    public void setImages(final ArrayList<Image> pImages) {
        mImages = pImages;
    }

    public void setNid(final String pNid) {
        mNid = pNid;
    }

    public void setPublicationDate(final String pPublicationDate) {
        mPublication_date = pPublicationDate;
    }

    public void setTags(final ArrayList<String> pTags) {
        mTags = pTags;
    }

    public void setTitle(final String pTitle) {
        mTitle = pTitle;
    }

    /**
     * A null type leaves the current value unchanged instead of throwing.
     */
    public void setType(final Type pType) {
        if (pType != null) {
            mType = pType.getValue();
        }
    }

    public void setViewsCount(final String pViewsCount) {
        mViewsCount = pViewsCount;
    }
}
