package com.pelrolor.ui.activity;

import android.os.Bundle;

/**
 * Shows a TV programme's page (extra "URLTV") under its title (extra "TITLETV"), the way
 * LegalActivity shows its page. Opened from TvProgramFragment.
 */
public class TvActivity extends LegalActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Set after super.onCreate, so it replaces any title set there.
        setTitle(getIntent().getStringExtra("TITLETV"));
    }

    @Override
    protected String pageUrl() {
        // Null when the extra is missing.
        return getIntent().getStringExtra("URLTV");
    }
}
