/*
 * Side navigation menu. It lists entries through a MenuAdapter in a RecyclerView and shows either
 * a login row or a logged-in row with the user's name, depending on the session. Taps become calls
 * on a MainNavigator: a list item reports its position, the login row requests login, the logout
 * row clears the session and asks for a refresh, and the site row opens the website. Everything is
 * wired in the constructor through init, so the listener is still null at that point and must be
 * supplied afterwards with setListener.
 */
package com.pelrolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppUtils;
import com.pelrolor.global.RecyclerClickSupport;
import com.pelrolor.global.SessionManager;

import app.adapter.MenuAdapter;

import listener.MainNavigator;

public class CustomMenu extends FrameLayout implements RecyclerClickSupport.OnItemClickListener, View.OnClickListener {
    private MenuAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout loggedOutLayout, loggedInLayout;
    private CustomTextView userNameView;
    /**
     * Receives navigation requests; it may be null, and each callback checks it before use.
     */
    private MainNavigator listener;

    public void setListener(MainNavigator listener) {
        this.listener = listener;
    }

    public CustomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // findViews must run first because it inflates the layout that both the click setup and
        // refreshMenu look views up in.
        findViews();

        setupClickListeners();
        refreshMenu();
    }

    private void setupClickListeners() {
        findViewById(R.id.login_menuView).setOnClickListener(this);
        findViewById(R.id.site_menuView).setOnClickListener(this);
        findViewById(R.id.logout_menuView).setOnClickListener(this);
        findViewById(R.id.button_profile).setOnClickListener(this);

        // Routes taps on list rows to onItemClick, which forwards the row position to the
        // listener.
        RecyclerClickSupport.addTo(recyclerView).setOnItemClickListener(this);
    }

    private void findViews() {
        inflate(getContext(), 2131558676, this);
        recyclerView = (RecyclerView) findViewById(R.id.menu_recyclerView);
        loggedOutLayout = (RelativeLayout) findViewById(R.id.login_menuView);
        loggedInLayout = (RelativeLayout) findViewById(R.id.login_menuView2);
        userNameView = (CustomTextView) findViewById(R.id.userName_menuView);

    }


    private void onLogoutClicked() {
        // The session is cleared before the listener is notified, so any refresh it triggers sees
        // the logged-out state. With no listener, the session is still cleared.
        MorandiniApplication.getInstance().getPreferences().logout();
        if (listener != null)
            listener.onMenuRefresh();

    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        if (listener != null)
            listener.onTabBarItemClick(position);
    }

    public void onSignInClicked() {
        if (listener != null) {
            listener.onLoginRequested();
        }
    }

    public void refreshMenu() {
        SessionManager preferences = MorandiniApplication.getInstance().getPreferences();

        // Each call creates a new layout manager and adapter, so the list is rebuilt from scratch
        // rather than updated in place.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MenuAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Only one of the two rows is visible at a time, and the user name is read only when a
        // user is logged in.
        if (!preferences.isLoggedIn()) {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        } else {
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            userNameView.setText(MorandiniApplication.getInstance().getPreferences().getUserName());
        }


    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks by view id; an id with no matching case is ignored.
        switch (view.getId()) {
            case R.id.login_menuView:
                onSignInClicked();
                break;

            case R.id.site_menuView:

                AppUtils.openWebsite(getContext());
                break;
            case R.id.logout_menuView:
                onLogoutClicked();
                break;
        }
    }

    public CustomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
