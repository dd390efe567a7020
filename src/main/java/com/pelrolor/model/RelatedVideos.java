/*
 * Has the same id, url and preview shape as RelatedVideo, but is mapped to its own RelatedVideos
 * table with id as the primary key, so entries can be stored as rows rather than inside an
 * article's serialized list. Gson fills it from the id, url and preview keys.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "RelatedVideos")
public class RelatedVideos implements Serializable {

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    private String mId;

    @SerializedName("url")
    @DatabaseField(columnName = "url")
    private String mUrl;

    @SerializedName("preview")
    @DatabaseField(columnName = "preview")
    private Preview mPreview;

    public String getId() {
        return mId;
    }

    public Preview getPreview() {
        return mPreview;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setId(final String pId) {
        mId = pId;
    }

    public void setPreview(final Preview pPreview) {
        mPreview = pPreview;
    }

    public void setUrl(final String pUrl) {
        mUrl = pUrl;
    }
}
