/*
 * Shows the information screen. onCreate installs the toolbar as action bar, attaches an
 * InformationFragment to its container and fetches the application's default analytics tracker,
 * which every later method uses. The fragment drives the rest through the InformationContract
 * callbacks. The activity answers them by recording analytics events, opening a mail composer for
 * feedback, or starting FanPageOrLegalMentionsActivity for the legal mentions. Each onStart sends
 * one screen view under a fixed screen name.
 */
package com.pelrolor.ui.phone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.ui.InformationFragment;

public class InformationActivity extends GenericActivity implements InformationFragment.InformationContract {

    public static final boolean mDebugMode = false;
    public static final String TAG = "MI:" + InformationActivity.class.getSimpleName();

    private InformationFragment mInfoFragment;
    private Tracker mTracker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        /** Main toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.simple_toolbar);
        setSupportActionBar(toolbar);

        final FragmentManager fm = getSupportFragmentManager();
        // The lookup is by container id, so after a configuration change the fragment restored by
        // the fragment manager is found and no second one is created.
        mInfoFragment = (InformationFragment) fm.findFragmentById(R.id.container_informations);
        if (mInfoFragment == null) {
            mInfoFragment = new InformationFragment();
            // The launching intent's extras become the fragment's arguments; they are null when
            // the intent carries none.
            mInfoFragment.setArguments(getIntent().getExtras());
            // The fragment is added only when none was restored; a recreated activity reuses it.
            fm.beginTransaction().add(R.id.container_informations, mInfoFragment).commit();
        }

        // Get tracker.
        mTracker = ((MorandiniApplication) getApplication())
                .getDefaultTracker();

        initActionBar(getString(R.string.action_bar_title_information));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This local shadows the class TAG and holds the analytics screen path, not a log tag.
        String TAG = "/Informations/";
        // Set screen name.
        mTracker.setScreenName(TAG);
        // Send a screen view.
        mTracker.send((new HitBuilders.ScreenViewBuilder()).build());
    }

    @Override
    public void fanPageBtAction() {
        // Only records the tap as an analytics event with value 0; no screen is opened here.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("/Informations/FBfanpage")
                .setAction("/Informations/FBfanpage")
                .setLabel("/Informations/FBfanpage")
                .setValue(0)
                .build());
    }

    @Override
    public void avisBtAction() {
        try {
            Intent mail_Intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
            // If no installed app handles mailto, this throws before the event below is sent, so
            // only successful launches are counted.
            startActivity(mail_Intent);
            // Track mail feedback.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("/Informations/Avis")
                    .setAction("/Informations/Avis")
                    .setLabel("/Informations/Avis")
                    .setValue(0)
                    .build());
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.feedback_mailactivity_notfound), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void mentionsBtAction() {
        final Intent intent = new Intent(this, FanPageOrLegalMentionsActivity.class);
        // The false flag asks the target activity for its legal-mentions mode rather than the fan
        // page.
        intent.putExtra("com.pelrolor.ui.EXTRA_FAN_PAGE_MODE", false);
        startActivity(intent);
    }

    @Override
    public void onShareApp() {

    }
}
