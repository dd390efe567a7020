/*
 * User comment parsed from XML with Simple, where strict = false lets unknown elements pass, and
 * stored by ORMLite in the Comment table keyed on id. Not every field takes both paths. The
 * reaction is read from XML but has no column. The article id has a column but no XML element, so
 * it stays 0 after parsing until setArticleId is called.
 */
package com.pelrolor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "comment", strict = false)
@DatabaseTable(tableName = "Comment")
public class Comment implements Serializable {

    /**
     * Name of the column that links a comment to its article, matching mArticleId.
     */
    public static String getArticleIDKey() {
        return "articleId";
    }

    @Element(name = "id")
    @DatabaseField(columnName = "id", id = true)
    private String mId;

    @Element(name = "date")
    @DatabaseField(columnName = "date")
    private String mDate;

    /**
     * Optional in XML and not persisted, so the reaction is absent when comments are read back
     * from the database.
     */
    @Element(name = "reaction", required = false)
    private String mReaction;

    @Element(name = "author")
    @DatabaseField(columnName = "author")
    private String mAuthor;

    /**
     * Optional in XML; a missing description stays null.
     */
    @Element(name = "description", required = false)
    @DatabaseField(columnName = "description")
    private String mDescription;

    @DatabaseField(columnName = "idPlatform")
    @Element(name = "idPlatform")
    private String mIdPlatform;

    @DatabaseField(columnName = "articleId")
    private int mArticleId;

    public int getArticleId() {
        return mArticleId;
    }

    public void setArticleId(final int pArticleId) {
        mArticleId = pArticleId;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(final String pAuthor) {
        mAuthor = pAuthor;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(final String pDate) {
        mDate = pDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(final String pDescription) {
        mDescription = pDescription;
    }

    public String getId() {
        return mId;
    }

    public void setId(final String pId) {
        mId = pId;
    }

    public String getIdPlatform() {
        return mIdPlatform;
    }

    public void setIdPlatform(final String pIdPlatform) {
        mIdPlatform = pIdPlatform;
    }

    public String getReaction() {
        return mReaction;
    }

    public void setReaction(final String pReaction) {
        mReaction = pReaction;
    }
}
