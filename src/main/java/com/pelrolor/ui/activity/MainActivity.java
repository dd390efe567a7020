package com.pelrolor.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelrolor.R;
import com.google.android.material.tabs.TabLayout;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.model.News;
import com.pelrolor.ui.view.CustomAlertView;
import com.pelrolor.ui.view.CustomButton;
import com.pelrolor.ui.view.CustomMenu;
import com.pelrolor.ui.view.CustomTabBarView;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;

import eightbitlab.com.blurview.BlurView;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.List;

import app.adapter.HomePagerAdapter;

import permission.PermissionCallback;
import permission.PermissionRequest;

import listener.MainNavigator;

import push.PushIntentKeys;

/**
 * Main activity in charge of displaying the list of articles and the main menu.
 */
public class MainActivity extends BaseActivity implements MainNavigator,
        View.OnClickListener, CustomTabBarView.OnPositionChangeListener, ViewPager.OnPageChangeListener {


    /**
     * Log tag for this activity, used with AppLogger when loading the interstitial or opening the
     * consent preferences fails.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    private DrawerLayout drawerLayout;
    private CustomAlertView breakingNewsAlert;
    private RelativeLayout contentLayout;
    private View actionBarView;
    private View breakingNewsView;
    private CustomTabBarView tabBar;
    private View menuButton;
    private CustomMenu menu;
    /**
     * Starts at -1 so that the first loadNewsForPage(0) call in onCreate does not return early and
     * the banner gets filled on startup.
     */
    private int currentPage = -1;
    /**
     * True from the start of the reveal animation until the dismiss animation starts;
     * onBackPressed dismisses the alert instead of leaving while it is set.
     */
    private boolean alertAnimating;
    private ViewPager viewPager;
    private SeekBar fontSizeBar;
    private int fontSize;
    /**
     * Id of the last breaking news set by updateBreakingNews; both alert buttons open this
     * article, so it stays null until a breaking news has been shown.
     */
    private String newsId;
    private RelativeLayout bannerContainer;
    private SolteBexFactory bannerAdsFactory;
    private SolteBexFactory interstitialAdsFactory;
    private EventListener consentListener;
    private LinearLayout tabShortcut;
    private TabLayout tabLayout;

    /**
     * Prepares the navigation tabs of the 'TabLayout' widget and syncs them with the ViewPager.
     * Uses fixed tabs on large screens and scrollable tabs with reduced spacing otherwise,
     * and updates the text color of the tabs when the selection changes.
     */
    private void setupTabLayout() {

        // The four tabs added below must exist before setupWithViewPager and before tintTabTexts
        // walks the tab views by index.
        tabLayout = findViewById(R.id.tabs);

        //! on ajoute les onglets, le premier étant sélectionné ...
        tabLayout.addTab(tabLayout.newTab(), true);
        // The tab listener below gives a green selected color to index 0 and orange to every other
        // index, so the order of tabs matters.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        //! syncronisation du ViewPager ...
        tabLayout.setupWithViewPager(viewPager);

        //! ---------------------------
        //! layout variant
        //! ---------------------------
        //! présentation adaptative ...
        //! ---------------------------

        //! si tablette
        if (AppUtils.isTablet(this)) {

            //! on règle les paramètres de l'onglet ...
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        //! sinon on traite la marge ...
        else {

            //! on récupère le layout des onglets ...
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

            //! on modifie la marge de tous les éléments sauf le dernier ...
            for (int i = 0; i < vg.getChildCount() - 1; i++) {

                //! on récupère le paramètre de placement ...
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vg.getChildAt(i).getLayoutParams();

                //! on change ici la marge de droite ...
                params.rightMargin = -30;
            }

            //! on règle les paramètres de l'onglet ...
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }


        //! change la couleur du texte au moment ou l'onglet sélectionné change ...
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Assumes each tab view is a LinearLayout whose child at index 1 is the TextView; a
            // different tab layout would break this cast.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                // récup des linearlayout
                LinearLayout linearLayout = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());

                //! on change la couleur du texte ...
                ((TextView) linearLayout.getChildAt(1)).setTextColor(tab.getPosition() == 0 ? ContextCompat.getColor(MainActivity.this, R.color.tab_green) : ContextCompat.getColor(MainActivity.this, R.color.tab_orange));
            }

            // Reverts the label of the tab losing selection to the neutral color so only one label
            // stays colored.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // récup des linearlayout
                LinearLayout linearLayout = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());

                //! onglet non sélectionné ...
                ((TextView) linearLayout.getChildAt(1)).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.tab_unselected));
            }

            // Nothing to recolor when the already selected tab is tapped again.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Applies specific coloring to the tab items.
     * Iterates through the ViewGroup hierarchy of the TabLayout down to the child TextViews,
     * setting a green color for the first tab and the unselected color for the others.
     */
    private void tintTabTexts() {
        //! récup des view linéaire
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

        //! récupération du nombres d'enfants ...
        int tabsCount = vg.getChildCount();

        //! on fait une boucle sur les onglets ...
        for (int i = 0; i < tabsCount; i++) {

            //! on récupère le tab pour en faire un layout ...
            ViewGroup tabViewGroup = (ViewGroup) vg.getChildAt(i);

            //! récupération du nombres d'enfants ...
            int tabChildCount = tabViewGroup.getChildCount();

            //! on fait une boucle sur les éléments du tabViewGroup ...
            for (int j = 0; j < tabChildCount; j++) {

                //! on récupère la view ...
                View tabViewChild = tabViewGroup.getChildAt(j);

                //! si c'est un TextView ...
                if (tabViewChild instanceof TextView) {

                    //! si c'est le premier ...
                    if (i == 0) {

                        //! premier onglet sélectionné ...
                        ((TextView) tabViewChild).setTextColor(ContextCompat.getColor(this, R.color.tab_green));

                    } else {

                        //! non sélectionné ...
                        ((TextView) tabViewChild).setTextColor(ContextCompat.getColor(this, R.color.tab_unselected));
                    }
                }
            }
        }
    }

    /**
     * Displays the current application version, and the build number when enabled, on the version label.
     */
    private void showVersion() {
        final TextView versionLabel = findViewById(R.id.version_value);
        // This parses the literal "false", so the build number branch never runs and only the
        // version name is shown.
        if (Boolean.valueOf("false")) {
            versionLabel.setText(String.format("%s : %s.%s", getString(R.string.version), "3.7.23", 239));
        } else {
            versionLabel.setText(String.format("%s : %s", getString(R.string.version), "3.7.23"));
        }
    }

    /**
     * Attaches click listeners to the buttons within the breaking news alert view.
     * The "Read more" button opens the breaking news article; the close icon dismisses the alert.
     */
    private void setupAlertButtons() {
        CustomButton readButton = breakingNewsAlert.findViewById(R.id.read_more_button);
        ImageView closeAlertButton = breakingNewsAlert.findViewById(R.id.news_close);
        closeAlertButton.setOnClickListener(view -> hideBreakingNews());
        readButton.setOnClickListener(createAlertClickListener());
    }

    /**
     * Initializes the banner advertising view using the MNG ads factory.
     * Selects a dynamic leaderboard size for large screens or a standard
     * dynamic banner otherwise, handling listener callbacks for load success and failure.
     */
    private void setupBanner() {
        final LinearLayout container = findViewById(R.id.banner_container);
        bannerAdsFactory = new SolteBexFactory(this);
        // Placement id has the form "/<publisher id>/banner".
        bannerAdsFactory.setPlacementId(String.format("/%s/banner", AppUtils.getAdPublisherId(this)));
        // Large screens get the wider leaderboard format, others the standard banner.
        final MNGFrame size = getResources().getBoolean(R.bool.isBigScreen) ? MNGAdSize.MNG_DYNAMIC_LEADERBOARD : MNGAdSize.MNG_DYNAMIC_BANNER;
        // The listener is set after loadBanner, so a result delivered synchronously before the
        // next line would not reach it.
        bannerAdsFactory.loadBanner(size);
        bannerAdsFactory.setBannerListener(new MNGBannerListener() {
            @Override
            public void bannerDidFail(Exception e) {
                // On failure the main content is stretched to fill the parent with no margin,
                // taking the space kept for the banner.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                params.setMargins(0, 0, 0, 0);
                bannerContainer.setLayoutParams(params);
                bannerContainer.requestLayout();
            }

            @Override
            public void bannerDidLoad(View view, int i) {
                // The loaded ad view is appended to banner_container, not to bannerContainer,
                // which is the main_content view.
                container.addView(view);
            }

            @Override
            public void bannerResize(MNGFrame mngFrame) {

            }
        });
    }

    /**
     * Applies a blur rendering effect to the content behind the blur view.
     */
    private void setupBlur() {
        // Any exception during blur setup is swallowed, so the screen still works without the blur
        // effect.
        try {
            final float radius = 5f;
            final View decorView = getWindow().getDecorView();
            final ViewGroup rootView = decorView.findViewById(android.R.id.content);
            final Drawable windowBackground = decorView.getBackground();
            final BlurView blurView = findViewById(R.id.blur);
            // The blur is drawn from the activity content root, with the window background as the
            // base layer, at a radius of 5.
            blurView.setupWith(rootView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(radius);
        } catch (final Exception ex) {
        }
    }

    /**
     * Evaluates the current tab position to determine if the blur overlay should be shown.
     * The blurring effect is hidden when the selected page is at index 3.
     */
    private void updateBlurVisibility(int position) {
        // Page index 3 shows without the blur overlay; every other page shows it.
        if (position == 3) {
            findViewById(R.id.blur).setVisibility(View.GONE);
        } else {
            findViewById(R.id.blur).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the breaking news banner when the visible page changes.
     *
     * @param page The ViewPager index of the visible page.
     */
    private void loadNewsForPage(int page) {

        //! on ne fait rien si la page visible n'a pas changé ...
        if (currentPage == page) {
            // Repeated selections of the same page, such as onPageSelected after
            // onPositionChanged, do not reload the banner.
            return;
        }

        //! mémorisation de la page visible ...
        currentPage = page;


        ///////////////////////////////////////
        //! Traitement du bandeau spécial ...
        News specialEvent = MorandiniApplication.getInstance().getDataBaseManager().getSpecialEditionNews();

        // appel de la méthode globale
        updateBreakingNews(getDatabaseManager().getBreakingNews(), specialEvent);

    }

    /**
     * Attaches standard listeners to static view components.
     * Registers click events for the drawer toggle, breaking news, font size confirmation,
     * menu, tab bar, ViewPager and tab shortcut.
     */
    private void bindListeners() {
        // All of these route to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.menu_focus).setOnClickListener(this);
        findViewById(R.id.breaking).setOnClickListener(this);
        findViewById(R.id.confirm_font_size).setOnClickListener(this);
        // The menu calls back into this activity through MainNavigator.
        menu.setListener(this);
        menuButton.setOnClickListener(this);
        tabBar.setPositionChangeListener(this);
        // onPageSelected keeps the custom tab bar, blur, banner and shortcut in step with swipes.
        viewPager.addOnPageChangeListener(this);
        tabShortcut.setOnClickListener(this);

    }

    /**
     * Sets up the font size seek bar.
     * Prepares the bar with 5 progress steps corresponding to the available text sizes.
     */
    private void setupSeekBar() {

        //! on récupère le SeekBar ...
        fontSizeBar = findViewById(R.id.font_size_seekbar);

        //! on paramètre le nombre de pallier ...
        fontSizeBar.setMax(4);

        //! on paramètre le listener ...
        fontSizeBar.setOnSeekBarChangeListener(createSeekBarListener());

    }

    /**
     * Makes the action bar transparent and shows or hides the top bar depending on the breaking news status.
     * The top bar is hidden when there is a breaking news and no special edition.
     *
     * @param breakingNews    The current breaking news object, if any.
     * @param specialEditions The current special event object, if any.
     */
    private void updateTopBar(News breakingNews, News specialEditions) {

        //! on masque la barre du haut s'il y a une alerte et pas d'édition spéciale ...
        final int visibility = (breakingNews != null && specialEditions == null) ? View.GONE : View.VISIBLE;
        // The action bar is always made transparent, whether or not the top bar is hidden.
        getActionBarView().setBackgroundColor(Color.TRANSPARENT);

        // Hidden only when a breaking news exists without a special edition; setTopBarState also
        // pads the content when hiding.
        MainActivity.this.setTopBarState(Color.TRANSPARENT, visibility);
    }

    /**
     * Locates and saves references to the primary UI views from the layout.
     * Includes the ViewPager, TabBar, AlertView, Drawer, and configures the ViewPager adapter and limits.
     */
    private void initViews() {
        //! binding views ...
        bannerContainer = findViewById(R.id.main_content);
        tabShortcut = findViewById(R.id.tab1_shortcut);
        breakingNewsAlert = findViewById(R.id.alert_content);
        breakingNewsView = findViewById(R.id.breaking);
        actionBarView = findViewById(R.id.action_bar);
        drawerLayout = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.pager);

        //! ------------------
        // si le bundle existe on traite, sinon initialisation en valeur neuve
        boolean newContent = ( getIntent().getExtras() != null ) ? getIntent().getBooleanExtra("key_new_content", false) : true;

        //! on charge le bon adaptateur ...
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), this, newContent);
        // The adapter must be set before setupTabLayout, which syncs the tabs with the pager.
        viewPager.setAdapter(adapter);
        // Keeps every page alive off screen, so switching tabs never recreates a fragment.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabBar = findViewById(R.id.tab_layout);
        menuButton = findViewById(R.id.menu_button);
        menu = findViewById(R.id.custom_menu);

        //! configuration des onglets et de leurs couleurs ...
        setupTabLayout();
        // Sets the initial colors because the selection listener only fires on later changes.
        tintTabTexts();

        //! affichage de la version de l'app ...
        showVersion();
    }

    /**
     * Manages the visibility of the quick shortcut row for the first tab.
     * Shows the helper bar for the first selected page and hides it otherwise.
     *
     * @param position The current active tab index.
     */
    private void updateTabShortcutVisibility(int position) {
        // The shortcut row is shown only on page 0; tapping it moves to page 1.
        if (position != 0) {
            tabShortcut.setVisibility(View.GONE);
        } else {
            tabShortcut.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests the storage permissions, then shares the app.
     * From Android 11 (API 30) the share needs no storage permission and goes out at once,
     * otherwise it waits for the runtime permission request flow.
     */
    private void requestStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            AppUtils.shareImage(this, getString(R.string.share_app_text), getString(R.string.share_app_subject));
        } else {
            // Before Android 11, write and read storage are requested together with a rationale
            // message.
            PermissionRequest.with(this)
                    .callback(createPermissionCallback())
                    .rationale(R.string.permission_name)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request();
        }
    }

    /**
     * Triggers the animation sequence to reveal the top breaking news alert view.
     * Uses post() to read the layout height once the view is laid out, sets
     * translation settings for the slide-down effect, assigns an animation listener,
     * and makes the view visible.
     */
    private void showBreakingNews() {

        // INVISIBLE rather than GONE keeps the alert in layout, so its height can be measured in
        // the posted runnable.
        breakingNewsAlert.setVisibility(View.INVISIBLE);

        //! on anime l'alerte ...
        breakingNewsAlert.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when getHeight returns the measured height instead of 0.
                final View alert = breakingNewsAlert.findViewById(R.id.alert);

                final int height = alert.getHeight();

                // Starts fully above its own top edge so the slide down begins off view.
                alert.setTranslationY(-height);

                final Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Example: with height 200, translation goes from -200 at time 0 to 0 at
                        // time 1.
                        alert.setTranslationY(height * interpolatedTime - height);
                    }
                };

                // The reveal takes 350 ms; the dismiss is faster at 250 ms.
                animation.setDuration(350);
                // This listener disables the menu button and locks the drawer closed while the
                // alert is out.
                animation.setAnimationListener(createBreakingNewsAnimationListener());
                alert.startAnimation(animation);

                // on rend l'alerte visible
                breakingNewsAlert.setVisibility(View.VISIBLE);
            }
        });

        //! rafraichissement de l'alerte ...
        breakingNewsAlert.updateTextAndContent(getDatabaseManager().getBreakingNews());
    }

    /**
     * Initiates the pre-loading of the interstitial ad.
     * Only loads it when the Didomi user status does not need to be collected and the ads SDK
     * is initialized, building the ad factory with the interstitial placement ID.
     */
    private void loadInterstitial() {

        try {
            // No interstitial is loaded while consent still has to be collected or before the ads
            // SDK is initialized; the consent listener retries later.
            if (Didomi.getInstance().shouldUserStatusBeCollected() || !SolteBexFactory.isInitialized()) {
                return;
            }
            // A new factory replaces any earlier one on each consent change; only the latest is
            // released in onDestroy.
            interstitialAdsFactory = new SolteBexFactory(this);
            // Placement id has the form "/<publisher id>/interstitial".
            interstitialAdsFactory.setPlacementId(String.format("/%s/interstitial", AppUtils.getAdPublisherId(this)));
            interstitialAdsFactory.setInterstitialListener(new MNGInterstitialListener() {
                @Override
                public void interstitialDidFail(Exception e) {
                }

                @Override
                public void interstitialDidLoad() {
                }

                @Override
                public void interstitialDidShown() {
                }

                @Override
                public void interstitialDisappear() {
                }
            });
            // The interstitial is only preloaded here; none of its callbacks shows it.
            interstitialAdsFactory.loadInterstitial();
        } catch (Exception e) {
            AppLogger.logMessage(TAG, e.getMessage());
        }
    }

    /**
     * Shows the storage permission message with its title and description.
     */
    private void openAppSettings() {
        AppUtils.showAlert(this, getString(R.string.permission_denied), getString(R.string.permission_desc));
    }

    /**
     * Initiates the slide-up animation to dismiss the top breaking news alert view.
     * Clears the current animation, calculates view translation values based on its layout height,
     * applies an animation and assigns lifecycle callbacks.
     */
    private void hideBreakingNews() {

        final View alert = breakingNewsAlert.findViewById(R.id.alert);

        // Stops a reveal still in progress so the dismiss starts from the current position.
        alert.clearAnimation();

        final float translationY = alert.getTranslationY();
        // Example: at translation 0 with height 200, toY is 200 and the alert moves from 0 to
        // -200.
        final float toY = translationY + alert.getHeight();

        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                alert.setTranslationY(translationY - (toY * interpolatedTime));
            }
        };

        animation.setDuration(250);
        // This listener clears alertAnimating, then hides the alert and unlocks the drawer at the
        // end.
        animation.setAnimationListener(createAlertAnimationListener());
        alert.startAnimation(animation);

        //! rafraichissement de l'alerte ...
        breakingNewsAlert.updateTextAndContent(getDatabaseManager().getBreakingNews());
    }

    /**
     * Opens the login screen and toggles the navigation drawer.
     */
    @Override
    public void onLoginRequested() {

        openActivityForResult(LoginActivity.class);
        // The drawer is toggled, not just closed, so the login request closes it when it is open.
        toggleDrawer();
    }

    /**
     * Updates the breaking news banner and alert with the given news.
     * The banner is shown only when there is a breaking news and no special edition.
     *
     * @param breakingNews   The current breaking news, if any.
     * @param specialEdition The current special edition, if any.
     */
    public void updateBreakingNews(News breakingNews, News specialEdition) {
        updateTopBar(breakingNews, specialEdition);
        // Same condition as updateTopBar: the banner is shown only with a breaking news and no
        // special edition.
        if (breakingNews != null && specialEdition == null) {
            ((TextView) findViewById(R.id.breaking_title)).setText(breakingNews.getTitle());
            breakingNewsView.setVisibility(View.VISIBLE);
            // The full alert stays hidden until the banner is tapped, which calls
            // showBreakingNews.
            breakingNewsAlert.setVisibility(View.GONE);
            breakingNewsAlert.setHomeNews(breakingNews);
            // Kept for the alert buttons so they open this article.
            newsId = breakingNews.getId();
        } else {
            breakingNewsView.setVisibility(View.GONE);
            breakingNewsAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the outcome of an activity that was opened with a result.
     * Forwards it to the fragment returned by the pager adapter.
     *
     * @param requestCode The request code.
     * @param resultCode  The result code returned by the closing activity.
     * @param data        Intent carrying any specific extra data sent by the closing activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fails if the adapter returns no current fragment.
        HomePagerAdapter adapter = (HomePagerAdapter) viewPager.getAdapter();
        adapter.getCurrentFragment(viewPager).handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the breaking news alert or the navigation drawer before leaving the activity.
     */
    @Override
    public void onBackPressed() {
        // The back key first dismisses the alert, then closes the drawer, and only then leaves the
        // activity.
        if (alertAnimating) {
            hideBreakingNews();
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Handles clicks on the various UI elements inside the main activity body.
     * Responds to breaking news triggers, menu state toggles, font size confirmation, and shortcut button actions.
     *
     * @param view The interface widget that was interacted with.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.breaking:
                showBreakingNews();
                break;
            case R.id.menu_button:
                // The menu button dismisses the alert; it is disabled while the reveal animation
                // runs.
                hideBreakingNews();
                break;
            case R.id.menu_focus:
                toggleDrawer();
                break;
            case R.id.confirm_font_size:
                // fontSize is the value last set by the seek bar listener; confirming saves it and
                // hides the popover.
                getConfigManager().setFontSize(fontSize);
                findViewById(R.id.font_size_popover).setVisibility(View.GONE);
                break;
            case R.id.tab1_shortcut:
                // The shortcut shown on page 0 jumps to page 1.
                if (viewPager != null) viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Initializes the state and layout views when the activity starts.
     * Loads the layout resource, binds views, registers listeners, configures components,
     * processes push notification extras, sets up the Didomi UI, registers the consent listener
     * and loads the interstitial ad.
     *
     * @param savedInstanceState Contains data from the most recent saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must be bound first, since every following step uses the fields set here.
        initViews();
        bindListeners();
        setupSeekBar();
        // Fills the breaking news banner for the first page; it works because currentPage starts
        // at -1.
        loadNewsForPage(0);
        // Opens an article at once when the activity was started from a push with an article id.
        handleIntentExtras();
        setupBanner();
        setupAlertButtons();
        setupBlur();
        // Didomi UI is set up before the consent listener is added and the interstitial is first
        // tried.
        Didomi.getInstance().setupUI(this);
        registerConsentListener();
        loadInterstitial();
    }

    /**
     * Releases the ad factories when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (consentListener != null) {
            Didomi.getInstance().removeEventListener(consentListener);
            consentListener = null;
        }
        // Both factories are released and cleared so the ad SDK no longer holds this activity.
        if (bannerAdsFactory != null) {
            bannerAdsFactory.releaseMemory();
            bannerAdsFactory = null;
        }
        if (interstitialAdsFactory != null) {
            interstitialAdsFactory.releaseMemory();
            interstitialAdsFactory = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so its push extras are the ones handled.
        setIntent(intent);
        handleIntentExtras();
    }

    /**
     * Called when the primary ViewPager changes its selected page.
     * Moves the custom tab bar indicator, updates the blur state, the breaking news
     * and the shortcut visibility.
     *
     * @param position The ViewPager index currently chosen.
     */
    @Override
    public void onPageSelected(int position) {
        // Keeps the custom tab bar in step when the user swipes the pager.
        tabBar.setPosition(position);
        updateBlurVisibility(position);
        loadNewsForPage(position);
        updateTabShortcutVisibility(position);
    }

    /**
     * Called when a position is chosen in the custom tab bar.
     * Moves the ViewPager to the page and updates the breaking news, blur and shortcut states.
     *
     * @param position The chosen position.
     */
    @Override
    public void onPositionChanged(int position) {
        // setCurrentItem also fires onPageSelected; the repeated loadNewsForPage then stops at its
        // same-page check.
        viewPager.setCurrentItem(position);
        loadNewsForPage(position);
        updateBlurVisibility(position);
        updateTabShortcutVisibility(position);
    }

    /**
     * Refreshes the menu component when the activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the menu each time the screen returns, for example after login.
        menu.refreshMenu();
    }

    /**
     * Subscribes to the Didomi consent change events.
     * Re-runs interstitial initialization when the consent settings change.
     */
    private void registerConsentListener() {
        consentListener = new EventListener() {
            @Override
            public void consentChanged(ConsentChangedEvent event) {
                // Each consent change tries the interstitial load again, which stops early while
                // consent is still needed.
                loadInterstitial();
            }
        };
        Didomi.getInstance().addEventListener(consentListener);
    }

    /**
     * Defines a click listener for the alert view elements.
     * Opens the current breaking news article when selected.
     *
     * @return The click listener assigned to button components.
     */
    @NonNull
    private View.OnClickListener createAlertClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always opens the article as a blog type, whatever type the breaking news has.
                openArticleById(newsId, BaseArticle.Type.BLOG, false);
            }
        };
    }

    /**
     * Creates the callbacks of the alert dismiss animation.
     * Resets the alert state, then hides the alert and unlocks the drawer when the animation ends.
     *
     * @return Animation lifecycle listener object.
     */
    @NonNull
    private Animation.AnimationListener createAlertAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cleared at the start of the dismiss so another back press leaves or closes the
                // drawer instead of dismissing again.
                alertAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                breakingNewsAlert.setVisibility(View.GONE);
                // Undoes the LOCKED_CLOSED mode set when the reveal began.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Returns a callback handling the result of the permission request.
     *
     * @return Object processing the permission request results.
     */
    private PermissionCallback createPermissionCallback() {
        return new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                AppUtils.shareImage(MainActivity.this, getString(R.string.share_app_text), getString(R.string.share_app_subject));
            }

            @Override
            public void onPermissionsDenied(List<String> deniedPermissions) {
                // The denied permission names are appended to the message as a list.
                Toast.makeText(MainActivity.this, getString(R.string.error_denied_permission) + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Creates a listener for the font size slider.
     * Converts the progress step into a font size.
     *
     * @return OnSeekBarChangeListener instance.
     */
    @NonNull
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Maps the 5 steps 0 to 4 to font sizes 13, 16, 19, 22 and 25.
                fontSize = i * 3 + 13;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Refreshes the custom menu.
     */
    @Override
    public void onMenuRefresh() {
        menu.refreshMenu();
    }

    /**
     * Signals if the breaking news banner is visible.
     *
     * @return Whether the banner is not gone.
     */
    public boolean isBreakingNewsShowing() {
        // INVISIBLE still counts as showing; only GONE is reported as hidden.
        return breakingNewsView.getVisibility() != View.GONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public RelativeLayout getContentLayout() {
        // Null until setTopBarState has first run.
        return contentLayout;
    }

    public View getActionBarView() {
        return actionBarView;
    }

    public View getBreakingNewsView() {
        return breakingNewsView;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the shortcut row shown on the first tab.
     */
    public LinearLayout getTabShortcut() {
        return tabShortcut;
    }

    /**
     * Called by showBreakingNews; the menu button is disabled only while the reveal animation
     * runs.
     */
    public Animation.AnimationListener createBreakingNewsAnimationListener() {
        return new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                menuButton.setEnabled(false);
                alertAnimating = true;
                // The drawer stays locked closed until the dismiss animation ends.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Sets the background color and visibility of the top bar and adjusts the top padding of the content.
     *
     * @param color      Background color.
     * @param visibility Visibility of the top bar.
     */
    public void setTopBarState(int color, int visibility) {
        //! la fenêtre peut s'étendre hors des limites de l'écran ...
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        final View actionBarContainer = findViewById(R.id.menu);
        contentLayout = findViewById(R.id.banner_view);

        actionBarContainer.setBackgroundColor(color);
        // Adds 10 dp of top padding to the content when the top bar is hidden, to make up for its
        // missing height.
        int paddingTop = (visibility == View.GONE) ? (int) AppUtils.dpToPx(10, this) : 0;
        actionBarContainer.setVisibility(visibility);
        contentLayout.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * Processes optional extra parameters originating from push alerts ...
     */
    public void handleIntentExtras() {

        // Nothing happens without an article id; the type is optional.
        if (getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID) != null) {

            //! si le type est présent ...
            if (getIntent().getStringExtra(PushIntentKeys.TYPE) != null) {

                // A non-numeric type throws NumberFormatException and is not caught here.
                int articleTypeInt = Integer.parseInt(getIntent().getStringExtra(PushIntentKeys.TYPE));

                if (articleTypeInt == 0) {

                    openArticleById(getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID), BaseArticle.Type.BLOG, false);
                } else if (articleTypeInt == 1) {

                    openArticleById(getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID), BaseArticle.Type.ZAP, false);
                } else {

                    // Any value other than 0 or 1 opens the article as a special edition.
                    openArticleById(getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID), BaseArticle.Type.SPECIAL_EDITION, false);
                }
            } else {

                //! sans type ...
                openArticleById(getIntent().getStringExtra(PushIntentKeys.ARTICLE_ID), null, false);
            }
        }
    }

    /**
     * Toggles navigation drawer state.
     * Displays or closes the navigation panel depending on its current status.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Handles the selection of the item at the given position.
     * Routes to the font size settings, sharing with storage permission check,
     * contact e-mail, legal documents and privacy preferences.
     *
     * @param position Target index selected.
     */
    @Override
    public void onTabBarItemClick(int position) {
        switch (position) {
            case 0:
                // Sets the slider from the saved size before showing the popover.
                fontSizeBar.setProgress(AppUtils.toSeekProgress(getConfigManager().getFontSize()));
                fontSize = fontSizeBar.getProgress() * 3 + 13;
                findViewById(R.id.font_size_popover).setVisibility(View.VISIBLE);
                break;
            case 1:
                requestStoragePermission();
                // Runs right after the permission request, without waiting for its result.
                AppUtils.openPath(this, "/Partage");
                break;
            case 2:
                AppUtils.sendEmail(this, "contact@mail.example");
                break;
            case 3:
                if (isNetworkAvailable()) {
                    // Legal pages need the network; without it an error is shown.
                    openActivityForResult(LegalActivity.class);
                } else {
                    showNoNetworkError();
                }
                break;
            case 4:
                // The drawer is toggled before the Didomi preferences are shown.
                toggleDrawer();
                try {
                    Didomi.getInstance().showPreferences(this);
                } catch (DidomiNotReadyException exception) {
                    AppLogger.logError(TAG, "Error Didomi", exception);
                }
                break;
        }
    }
}
