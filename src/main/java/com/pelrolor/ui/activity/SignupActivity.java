/*
 * Reuses LegalActivity's page display and changes only the address it loads.
 */
package com.pelrolor.ui.activity;

/**
 * The sign-up page, shown like the legal page.
 */
public class SignupActivity extends LegalActivity {

    @Override
    protected String pageUrl() {
        return "https://www.newsportal.example/inscription.html";
    }
}
