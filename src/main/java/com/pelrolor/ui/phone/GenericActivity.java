/*
 * Base for the app's activities. It requests the indeterminate progress window feature before the
 * content is created, and adds each instance to the application's activity tracking in onCreate
 * and removes it in onDestroy. It sets up the support action bar's logo and title, and handles the
 * home button as up navigation when mIsHomeAsUpEnabled is true. Subclasses install their toolbar
 * as the support action bar before calling initActionBar.
 */
package com.pelrolor.ui.phone;

import android.os.Bundle;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;

public class GenericActivity extends AppCompatActivity {
    private static final String TAG = "GenericKTActionBarActivity";
    protected static final boolean mDebug_mode = false;

    /**
     * Read by initActionBar and by the home-button handling; a subclass must change it before
     * initActionBar runs, as the home list screen does.
     */
    protected boolean mIsHomeAsUpEnabled = true;

    /**
     * Page-name constants for the tracking code; none of them is read in this class.
     */
    final static String ESTAT_INSCRIPTION = "inscription";
    final static String ESTAT_IDENTIFICATION = "identification";
    final static String ESTAT_NOTE_ARTICLE = "note-article";
    final static String ESTAT_ACCUEIL = "Accueil";
    final static String ESTAT_ARTICLE = "Article";

    final static String ESTAT_PARTICIPATION = "Participation";
    final static String ESTAT_INFORMATION = "Information";
    final static String ESTAT_MENTION= "Mention-légales";
    final static String ESTAT_COMMENTAIRES = "Commentaires";
    final static String ESTAT_PARTAGE_APP = "Partage-App";
    final static String ESTAT_PARTAGE_ARTICLE = "Partage-Article";
    final static String ESTAT_SAISIE_COMMENTAIRE = "Saisie-commentaire";
    final static String ESTAT_VALIDATION_COMMENTAIRE = "Validation-commentaire";
    final static String ESTAT_SIGNALEMENT = "Signalement (popup)";

    final static String ESTAT_IDENTIFICATION_PROFIL = "Profil";

    final static String ESTAT_PUSH = "Push";
    final static String ESTAT_HOME_INFO = "home-info";
    final static String ESTAT_HOME_PARTAGE = "Home-partage";

    final static String ESTAT_SERIAL = "292092207694";
    final static String ESTAT_ANDROID = "ANDROID";

    final static String ESTAT_ARTICLE_PAGE = "page-article";
    final static String ESTAT_ARTICLE_PAGE_PUSH = "push-page-article";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Indeterminate progress indicator in the action bar, requested before super.onCreate
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // Starts with the progress spinner hidden; this relies on the window feature requested
        // above.
        setProgressRefreshState(false);

        //track activity
        ((MorandiniApplication)getApplication()).addActivityTrack();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onDestroy() {
        // Undoes the activity tracking added in onCreate, so the two must stay paired.
        super.onDestroy();
        ((MorandiniApplication)getApplication()).deleteActivityTrack();
    }


    protected void initActionBar(String pActionBarTitle) {
        ActionBar sab = getSupportActionBar();

        if (sab != null) {
            sab.setDisplayHomeAsUpEnabled(mIsHomeAsUpEnabled);
            sab.setHomeButtonEnabled(mIsHomeAsUpEnabled);
            sab.setDisplayUseLogoEnabled(true);
            sab.setLogo(R.drawable.icon_morandini);
            sab.setDisplayShowTitleEnabled(true);
            sab.setTitle(pActionBarTitle);
        }
    }

    /**
     * The home button is consumed, returning true, even when up navigation is disabled and nothing
     * happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mIsHomeAsUpEnabled) {
                    NavUtils.navigateUpFromSameTask(this);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Changes only the title, and requires a support action bar to be set already.
     */
    protected void updateTitleActionBar(String pActionBarTitle) {
        ActionBar sab = getSupportActionBar();
        sab.setTitle(pActionBarTitle);
    }


    public void setProgressRefreshState(boolean isRefreshing) {
        setSupportProgressBarIndeterminateVisibility(isRefreshing);
    }
}
