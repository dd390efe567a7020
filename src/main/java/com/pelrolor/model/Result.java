/*
 * Generic holder of two lists, each filled by appending with addAll. The getters return the live
 * lists, so changes made by callers show here. Passing null to either add method throws
 * NullPointerException from addAll.
 */
package com.pelrolor.model;

import java.util.ArrayList;
import java.util.List;

public class Result<T> {

    private List<T> mNewObjects = new ArrayList<T>();
    private List<T> mCurrentComparedObjects = new ArrayList<T>();

    public void addCurrentList(final List<T> pCurrentVideos) {
        mCurrentComparedObjects.addAll(pCurrentVideos);
    }

    public void addNewList(final List<T> pNewVideos) {
        mNewObjects.addAll(pNewVideos);
    }

    public List<T> getCurrentList() {
        return mCurrentComparedObjects;
    }

    public List<T> getNewList() {
        return mNewObjects;
    }
}
