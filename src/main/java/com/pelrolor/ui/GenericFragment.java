/*
 * Base fragment that runs loaders through the activity's LoaderManager and forwards progress state
 * to a GenericActivity host, doing nothing when the fragment has no activity or is detached.
 */
package com.pelrolor.ui;

import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.pelrolor.ui.phone.GenericActivity;

public class GenericFragment extends Fragment {

    protected static final String TAG = GenericFragment.class.getSimpleName();
    protected static final boolean DEBUG_MODE = false;
    
     
    // eStat
    static final String ESTAT_SERIAL = "ESTAT_SERIAL_PLACEHOLDER";
    
    // ARTICLES
    static final String ESTAT_PARTAGE_ARTICLE = "Partage-Article";
    
    static final String ESTAT_ANDROID = "ANDROID";
    static final String ESTAT_HOME_PARTAGE = "Home-partage";
    static final String ESTAT_ARTICLE_PAGE = "page-article";
    static final String ESTAT_ARTICLE_PAGE_PUSH = "push-page-article";
    
    // NOTES
    static final String ESTAT_PARTICIPATION = "Participation";
    static final String ESTAT_NOTE_ARTICLE = "note-article";
         
    
    /**
     * Relance le Loader via le LoaderManager de l'Activity, uniquement si le
     * Fragment est encore attaché.
     */
    protected void restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> listener) {
        // Goes through the activity's support LoaderManager rather than the fragment's own, so
        // loader ids share the activity's namespace.
        if (getActivity() != null && !isDetached()) {
            final LoaderManager lm = getActivity().getSupportLoaderManager();
            if (lm != null) {
                lm.restartLoader(id, args, listener);
            }
        }
    }
    
    /**
     * The host must be a GenericActivity, or the cast throws.
     */
    protected void setProgressRefreshState(boolean isRefreshing) {
        if (getActivity() != null && !isDetached()) {
            ((GenericActivity)getActivity()).setProgressRefreshState(isRefreshing);
        }
    }
}
