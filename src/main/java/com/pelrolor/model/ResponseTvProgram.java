/*
 * Gson target holding the schedule list under the tvprogram key, one TvProgram per entry, empty
 * rather than null when the key is missing.
 */
package com.pelrolor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseTvProgram {

    @SerializedName("tvprogram")
    private ArrayList<TvProgram> mTvProgram =  new ArrayList<TvProgram>();

    public ArrayList<TvProgram> getTvProgram() {
        return mTvProgram;
    }

    public void setTvProgram(final ArrayList<TvProgram> pTvProgram) {
        mTvProgram = pTvProgram;
    }
}
