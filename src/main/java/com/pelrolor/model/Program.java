/*
 * One schedule entry inside a TvProgram, parsed by Gson from the listed keys. Every value,
 * including time, date and length, stays as raw text with no parsing. It is not an ORMLite table
 * itself but implements Serializable, so a TvProgram's programs list can be stored through
 * SerializableCollectionsType. The back link to the owning TvProgram is transient, so it is null
 * after parsing or after reading a list back until setParent is called.
 */
package com.pelrolor.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Program implements Serializable {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("subtitle")
    private String mSubtitle;

    @SerializedName("length")
    private String mLength;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("subcategory")
    private String mSubcategory;

    @SerializedName("time")
    private String mTime;

    @SerializedName("date")
    private String mDate;

    @SerializedName("details")
    private String mDetails;

    @SerializedName("image")
    private String mImage;

    /**
     * Transient, so Java serialization of a Program does not reach the non-Serializable TvProgram,
     * and Gson neither reads nor writes it.
     */
    private transient TvProgram mParent;

    public String getImage() {
        if(TextUtils.isEmpty(mImage)) {
            return "https://";
        } else {
            return mImage;
        }
    }

    public String getCategory() {
        return mCategory;
    }

    public String getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDetails() {
        return mDetails;
    }

    public String getLength() {
        return mLength;
    }

    public TvProgram getParent() {
        return mParent;
    }

    public String getSubcategory() {
        return mSubcategory;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTime() {
        return mTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCategory(final String pCategory) {
        mCategory = pCategory;
    }

    public void setDate(final String pDate) {
        mDate = pDate;
    }

    public void setDescription(final String pDescription) {
        mDescription = pDescription;
    }

    public void setDetails(final String pDetails) {
        mDetails = pDetails;
    }

    public void setImage(final String pImage) {
        mImage = pImage;
    }

    public void setLength(final String pLength) {
        mLength = pLength;
    }

    public void setParent(final TvProgram pParent) {
        mParent = pParent;
    }

    public void setSubcategory(final String pSubcategory) {
        mSubcategory = pSubcategory;
    }

    public void setSubtitle(final String pSubtitle) {
        mSubtitle = pSubtitle;
    }

    public void setTime(final String pTime) {
        mTime = pTime;
    }

    public void setTitle(final String pTitle) {
        mTitle = pTitle;
    }
}
