/*
 * Base dialog fragment that gives its subclasses a set of analytics tag strings and two helpers
 * that act on the host activity. Both helpers return without doing anything when the fragment has
 * no activity or is detached, so they can be called from callbacks that arrive late.
 */
package com.pelrolor.ui.dialog;

import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pelrolor.ui.GenericFragment;
import com.pelrolor.ui.phone.GenericActivity;

public class GenericDialogFragment extends AppCompatDialogFragment {
	protected final static boolean DEBUG_MODE = false;

	// eStat tags
	protected final static String ESTAT_SERIAL = "ESTAT_SERIAL_PLACEHOLDER";
	protected final static String ESTAT_PARTICIPATION = "Participation";
	protected final static String ESTAT_IDENTIFICATION_PROFIL = "Profil";
	protected final static String ESTAT_IDENTIFICATION = "identification";
	protected final static String ESTAT_INSCRIPTION = "inscription";
	protected final static String ESTAT_HOME_PARTAGE = "Home-partage";
	protected final static String ESTAT_NOTE_ARTICLE = "note-article";
	protected final static String ESTAT_COMMENTAIRES = "Commentaires";
	protected final static String ESTAT_PARTAGE_ARTICLE = "Partage-Article";
	protected final static String ESTAT_ANDROID = "ANDROID";
	protected final static String ESTAT_ARTICLE_PAGE = "page-article";
	protected final static String ESTAT_ARTICLE_PAGE_PUSH = "push-page-article";

	protected static final String TAG = GenericFragment.class.getSimpleName();

    /**
     * Restart le loader d'id idLoader avec les arguments argsLoader
     * et callback
     * @param idLoader
     * @param argsLoader
     * @param callback
     */
	protected void restartLoader(int idLoader, Bundle argsLoader, LoaderManager.LoaderCallbacks<Cursor> callback) {
        if (getActivity() == null || isDetached())
            return;
        // This is the activity's loader manager, so loader ids are shared with the activity and
        // its other fragments; restarting drops any loader with this id and creates a new one with
        // the given arguments.
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        if (loaderManager != null)
            loaderManager.restartLoader(idLoader, argsLoader, callback);
    }

    /**
     * Passe l'icone de la progress bar en représentation 'Rafraichissement'
     * @param isRefreshing
     */
    protected void setProgressRefreshState(boolean isRefreshing){
        // After the guard, the call is forwarded to the host, which is cast to GenericActivity, so
        // any other host type throws a ClassCastException.
        if (getActivity() == null || isDetached())
            return;
        ((GenericActivity)getActivity()).setProgressRefreshState(isRefreshing);
    }
}
