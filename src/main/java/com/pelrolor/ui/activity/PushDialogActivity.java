/*
 * Shows a push notification's message on a dialog-style screen with a confirm and a dismiss
 * button. Confirming opens the article named by the intent extras and then closes the screen.
 * Dismissing only closes it. The article type extra is a numeric string: 0 maps to BLOG, 1 to ZAP
 * and any other number to SPECIAL_EDITION, while a missing type opens the article with a null
 * type.
 */
package com.pelrolor.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.pelrolor.R;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.ui.view.CustomTextView;

import push.PushIntentKeys;

/**
 * This Activity displays the message of a push notification
 */
public class PushDialogActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Loads message from intent
     */
    private void loadMessage() {

        final CustomTextView messageText = findViewById(R.id.message_value);

        // The message is parsed as HTML, so markup in the push text is shown as styled text;
        // without a message extra the view is left unchanged.
        if (getIntent().getStringExtra(PushIntentKeys.MESSAGE) != null) {
            messageText.setText(Html.fromHtml(getIntent().getStringExtra(PushIntentKeys.MESSAGE)));
        }
    }

    /**
     * Binds buttons and listeners
     */
    private void bindButtons() {
        findViewById(R.id.push_valid).setOnClickListener(this);
        findViewById(R.id.push_dismiss).setOnClickListener(this);
    }

    /**
     * Opens article if id is present in the intent
     */
    public void openArticleFromIntent() {

        if (getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID) != null) {

            //! si le type est présent ...
            if (getIntent().getStringExtra(PushIntentKeys.TYPE) != null) {

                // parseInt throws NumberFormatException for a type that is not a plain integer,
                // such as "blog"; values like "2" or "-1" reach the SPECIAL_EDITION branch.
                int articleTypeInt = Integer.parseInt(getIntent().getStringExtra(PushIntentKeys.TYPE));

                if (articleTypeInt == 0) {

                    openArticleById(getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID), BaseArticle.Type.BLOG, false);
                } else if (articleTypeInt == 1) {

                    openArticleById(getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID), BaseArticle.Type.ZAP, false);
                } else {

                    openArticleById(getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID), BaseArticle.Type.SPECIAL_EDITION, false);
                }
            } else {

                //! sans type ...
                openArticleById(getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID), null, false);
            }
        }
    }

    /**
     * Click Callback
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.push_valid:
                openArticleFromIntent();
                // The article is started before this screen finishes; with no article id,
                // confirming just closes.
                finish();
                break;
            case R.id.push_dismiss:
                finish();
                break;
        }
    }

    /**
     * Call on activity creation
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //! verrouillage en portrait avant Android 8.0
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // The layout must be set before loadMessage and bindButtons, because their findViewById
        // calls return null until then.
        setContentView(R.layout.push_dialog);

        loadMessage();
        bindButtons();
    }
}
