/*
 * Phone screen that hosts the identification fragment and returns the fragment's result code as
 * this activity's result. onCreate installs the toolbar, then adds the fragment with the intent
 * extras unless the fragment manager has already restored one. The static launchers start it for a
 * result from an activity, a fragment or a dialog fragment, so the caller's onActivityResult
 * receives the request code.
 */
package com.pelrolor.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import com.pelrolor.R;
import com.pelrolor.ui.IdentificationFragment;

public class IdentificationActivity extends GenericActivity implements IdentificationFragment.IdentificationFragmentContract {

    public static final String TAG = "AuthenticationActivity";
    public static final boolean mDebugMode = false;
    private IdentificationFragment mIdentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_identification);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.simple_toolbar);
        setSupportActionBar(myToolbar);

        FragmentManager fm = getSupportFragmentManager();

        mIdentFragment = (IdentificationFragment) fm.findFragmentById(R.id.container_identification);
        // A new fragment is added only when the fragment manager has not restored a previous one.
        if(mIdentFragment == null){
            mIdentFragment = new IdentificationFragment();
            mIdentFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(R.id.container_identification, mIdentFragment).commit();
        }
        initActionBar(getString(R.string.action_bar_title_identification));
    }


    /**
     * The result comes back to this activity's onActivityResult under reqCode.
     */
    public static void launchIdentification(Activity from, int reqCode){
        final Intent i = new Intent(from, IdentificationActivity.class);
        from.startActivityForResult(i, reqCode);
    }

    /**
     * Started through the fragment so that the result comes back to that fragment's
     * onActivityResult.
     */
    public static void launchIdentification(Fragment from, int reqCode){
        final Intent i = new Intent(from.getActivity(), IdentificationActivity.class);
        from.startActivityForResult(i, reqCode);
    }

    public static void launchIdentification(AppCompatDialogFragment from, int reqCode){
        final Intent i = new Intent(from.getActivity(), IdentificationActivity.class);
        from.startActivityForResult(i, reqCode);
    }



    /**
     * Every result code is forwarded, including -1, and requestCode is ignored here.
     */
    @Override
    public void setResultCode(int requestCode, int resultCode) {
        setResult(resultCode);
    }
}
