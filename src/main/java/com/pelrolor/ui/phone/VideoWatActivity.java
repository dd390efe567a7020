/*
 * Hosts a single VideoWatFragment built from the launching intent's extras. The fragment is
 * tagged, so a recreated activity finds and reuses the restored one and does not add another. The
 * home button simply finishes the activity.
 */
package com.pelrolor.ui.phone;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.MenuItem;

import com.pelrolor.R;
import com.pelrolor.ui.VideoWatFragment;

public class VideoWatActivity extends GenericActivity {

    protected static final boolean DEBUG_MODE = false;
    protected static final String TAG = VideoWatActivity.class.getSimpleName();

    public static final String EXTRA_VIDEO_EMBED_URL = "com.pelrolor.ui.fragments.VideoWatFragment.EXTRA_VIDEO_EMBED_URL";

    private VideoWatFragment mFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videowat);

        // Stays null when there is no intent or it has no extras, and newInstance then receives
        // null.
        Bundle mBundle = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            mBundle = getIntent().getExtras();
        }

        final FragmentManager fm = getSupportFragmentManager();
        // Found by tag, matching the tag given in the add below.
        mFragment = (VideoWatFragment) fm.findFragmentByTag(VideoWatFragment.TAG);
        if (mFragment == null) {
            mFragment = VideoWatFragment.newInstance(mBundle);
            fm.beginTransaction().add(R.id.main_content, mFragment, VideoWatFragment.TAG).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean retVal = true;
        switch (id) {

            case android.R.id.home:
                // Closes this screen instead of navigating to a parent activity; the method then
                // reports false.
                finish();
                retVal = false;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;

        }
        return retVal;
    }

}
