/*
 * Builds an ACTION_SEND intent from the ARTICLE_TITLE, ARTICLE_URL and ARTICLE_IMAGE extras, opens
 * the system chooser and finishes at once, so the activity never shows its own screen.
 */
package com.pelrolor.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelrolor.R;

/**
 * Shares the article given in the extras (title, link, image) through the system chooser.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The body text is the title, a newline, then the URL; the title also goes in the subject.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("ARTICLE_TITLE"))
                .putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("ARTICLE_TITLE") + "\n" + getIntent().getStringExtra("ARTICLE_URL"));
        // An article without an image is shared without one.
        String image = getIntent().getStringExtra("ARTICLE_IMAGE");
        if (image != null)
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
        startActivity(Intent.createChooser(share, getString(R.string.share)));
        finish();
    }
}
