/*
 * A schedule group with a name, logo, order and list of Program entries, parsed by Gson and stored
 * as one ORMLite row in the TvProgram table. The whole programs list is serialized into a single
 * column. ORMLite generates the integer row key on insert.
 */
package com.pelrolor.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrolor.db.SerializableCollectionsType;

import java.util.ArrayList;

@DatabaseTable(tableName = "TvProgram")
public class TvProgram {

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String mName;

    @SerializedName("logo")
    @DatabaseField(columnName = "logo")
    private String mLogo;

    @DatabaseField(columnName = "order")
    @SerializedName("order")
    private int mOrder;

    /**
     * Each Program's back link to this object is transient, so it is not kept in this column and
     * is null after loading until setParent is called.
     */
    @DatabaseField(columnName = "programs", persisterClass = SerializableCollectionsType.class)
    @SerializedName("programs")
    private ArrayList<Program> mPrograms = new ArrayList<Program>();

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;

    public String getLogo() {
        if(TextUtils.isEmpty(mLogo)) {
            return "https://";
        } else {
            return mLogo;
        }
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getOrder() {
        return mOrder;
    }

    public ArrayList<Program> getPrograms() {
        return mPrograms;
    }

    public void setId(final int pId) {
        mId = pId;
    }

    public void setLogo(final String pLogo) {
        mLogo = pLogo;
    }

    public void setName(final String pName) {
        mName = pName;
    }

    public void setOrder(final int pOrder) {
        mOrder = pOrder;
    }

    public void setPrograms(final ArrayList<Program> pPrograms) {
        mPrograms = pPrograms;
    }
}
