/*
 * Runs the main screen: a toolbar with search, a left navigation drawer filled through
 * menuAdapter, a right drawer, and a fragment container that shows lists, search results,
 * favourites and local media. onCreate either sends the user back to EntryActivity when an online
 * start has no config, or wires networking, EventBus, SettingsManager, consent, push notifications
 * and the drawer menu, then opens the first content screen. The remote config in AppState drives
 * the startup dialogs, popups, rating prompts and ads, and the ad objects are built only when
 * SettingsManager reports through onInitialized. The counters and shown-popup flags live in this
 * activity's private preferences and are shared by the popup, rating and ad code. A purchase
 * callback resets the initialized flag and restarts the activity so that everything is rebuilt.
 */
package com.evnelia.sharer.player;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.evnelia.sharer.AppState;
import com.evnelia.sharer.EntryActivity;
import com.evnelia.sharer.PrivacyActivity;
import com.evnelia.sharer.R;
import com.evnelia.sharer.adapters.MenuAdapter;
import com.evnelia.sharer.api.ApiClient;
import com.evnelia.sharer.api.response.AppConfig;
import com.evnelia.sharer.api.response.RatingConfigResponse;
import com.evnelia.sharer.dialogs.PurchaseDialog;
import com.evnelia.sharer.dialogs.ConfirmDialog;
import com.evnelia.sharer.dialogs.RatingDialog;
import com.evnelia.sharer.dialogs.CommentDialog;
import com.evnelia.sharer.download.DownloadManager;
import com.evnelia.sharer.events.EventBus;
import com.evnelia.sharer.fragments.InfoItemsFragment;
import com.evnelia.sharer.fragments.ListsFragment;
import com.evnelia.sharer.network.DataSourceProvider;
import com.evnelia.sharer.network.HttpClientProvider;
import com.evnelia.sharer.settings.SettingsManager;
import com.evnelia.sharer.util.AdViewLoader;
import com.evnelia.sharer.util.ImageLoader;
import com.evnelia.sharer.util.PermissionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * onCreate registers this activity as the EventBus sink and as SettingsManager's init and purchase
 * listener, and onDestroy removes all three registrations.
 */
public final class MainActivity extends PlayerActivity
        implements EventBus.MessageSink,
        SettingsManager.InitListener,
        SettingsManager.PurchaseListener {

    /**
     * The open* methods pass this request code to PermissionUtils.hasPermission, and
     * onRequestPermissionsResult checks for the same value before it starts a pending download.
     */
    public static final int REQUEST_PERMISSIONS_DOWNLOAD_ITEM = 1;
    private static final String TAG = "MainActivity";
    /**
     * A shared empty cursor with the same two columns as the suggestion cursors. It is swapped in
     * whenever the query has three characters or fewer. CursorAdapter needs the _id column.
     */
    private final MatrixCursor emptySuggestionsCursor = new MatrixCursor(new String[]{"_id", "query"});
    public TextView downloadsView;
    /**
     * The startup interstitial. onInitialized creates it, and its own listener shows it as soon as
     * loading finishes.
     */
    public InterstitialAd topInterstitialAd;
    /**
     * onInitialized creates it with its unit id, but only maybeShowAd loads it. Its listener shows
     * it once it has loaded, so a load here always leads to display.
     */
    public InterstitialAd bottomInterstitialAd;
    public LinearLayout adContainer;
    public LinearLayout imgAdContainer;
    public ImageView imgAd;
    /**
     * showConsentForm assigns this before calling load(), so the onConsentFormLoaded callback can
     * already reach it.
     */
    ConsentForm consentForm;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    RelativeLayout leftDrawer;
    LinearLayout rightDrawer;
    ActionBarDrawerToggle drawerToggle;
    FrameLayout fragmentContainer;
    /**
     * Holds the latest rating-config request, started either by showStartupDialogs or by the rate
     * menu entry. It is disposed before being replaced and in onDestroy, so its callback cannot
     * open dialogs after that.
     */
    protected Disposable ratingDisposable;
    /**
     * Set only in onCreateOptionsMenu when search is offered. It stays null when the search item
     * is removed (offline, or config type 0), so showItems and showSearch check it first.
     */
    SearchView searchView = null;
    private SimpleCursorAdapter suggestionsAdapter;
    /**
     * The pending suggestion request. Each keystroke, showItems and showSearch dispose it, so a
     * late response cannot fill the dropdown after newer input or after navigation.
     */
    private Disposable searchDisposable;
    /**
     * Popups flagged waitForAds. showStartupDialogs puts them here and they wait until
     * onInitialized, which checks them only when its flag is true and then always clears the list.
     */
    private ArrayList<AppConfig.AppSettings.Popup> pendingPopups = new ArrayList<>();

    /**
     * Decides whether ads load right away or only after the consent form. Outside the EEA, or when
     * the consent status comes back known, or when the update fails, ads load unless
     * SettingsManager.isPremium() is true. Only an UNKNOWN status for an EEA or unknown location
     * hands ad loading to the form's listeners. If an exception is thrown before that point, it is
     * logged and no ad loading starts.
     */
    private void handleConsent() {

        try {

            Log.d(TAG, "handleConsent:");

            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                // The consent update request carries the single publisher id from the remote ad
                // config.
                String[] publisherIds = {AppState.getInstance().config.ads.publisherId};
                ConsentInformation.getInstance(this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                        Log.d(TAG, "onConsentInfoUpdated: " + consentStatus.name());

                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            showConsentForm();
                        } else {
                            if (!SettingsManager.isPremium()) {
                                SettingsManager.loadAds();
                            }
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {

                        Log.d(TAG, "onFailedToUpdateConsentInfo: " + errorDescription);

                        if (!SettingsManager.isPremium()) {
                            SettingsManager.loadAds();
                        }
                    }
                });
            } else {
                if (!SettingsManager.isPremium()) {
                    SettingsManager.loadAds();
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "handleConsent: ", e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the consent form with the personalized, non-personalized and ad-free choices and
     * loads it asynchronously. The form is shown from onConsentFormLoaded, not here. If the
     * configured privacy policy URL is malformed, the exception is printed and the builder
     * receives a null URL.
     */
    private void showConsentForm() {

        URL privacyUrl = null;

        try {
            privacyUrl = new URL(AppState.getInstance().config.configuration.privacyPolicyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);

        builder.withListener(new ConsentFormListener() {

            @Override
            public void onConsentFormLoaded() {
                // Showing waits until loading finishes. consentForm is already set at this point
                // because it is assigned before load() is called.
                consentForm.show();
            }

            @Override
            public void onConsentFormClosed(ConsentStatus userPrefs, Boolean userCanSetAds) {

                // Closing the form, whatever the choice, starts ad loading for non-premium users,
                // which is the same step handleConsent takes on its other paths.
                if (!SettingsManager.isPremium()) {
                    SettingsManager.loadAds();
                }

                // When the listener's userCanSetAds flag is true, the purchase dialog opens after
                // the ad-loading call above.
                if (userCanSetAds) {
                    PurchaseDialog dialog = new PurchaseDialog(MainActivity.this);
                    dialog.show();
                }
            }

            @Override
            public void onConsentFormOpened() {
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // A form error falls back to the same ad loading as a closed form, so non-premium
                // users still get ads when the form cannot be shown.
                if (!SettingsManager.isPremium()) {
                    SettingsManager.loadAds();
                }
                Log.e("ConsentDialog@form", errorDescription);
            }
        });

        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        builder.withAdFreeOption();

        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * Reached from the ad-options menu entry (id 98). Unlike handleConsent, it shows the form
     * after any successful update, whatever status comes back. A failed update is only logged, and
     * no form appears.
     */
    private void requestConsentInfo() {

        try {
            String[] publisherIds = {AppState.getInstance().config.ads.publisherId};

            ConsentInformation.getInstance(this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    showConsentForm();
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    Log.e("ConsentDialog@info", errorDescription);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the Chrome app. If Chrome is not installed, startActivity throws
     * ActivityNotFoundException and the same intent is retried with no package, so any browser can
     * handle the URL. FLAG_ACTIVITY_NEW_TASK starts it outside this activity's task.
     */
    private void openInChrome(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setPackage(null);
            startActivity(intent);
        }
    }

    /**
     * openAllMusic, openDownloadedMusic and openDownloadedVideos follow one pattern. Each acts
     * only when PermissionUtils.hasPermission returns true for REQUEST_PERMISSIONS_DOWNLOAD_ITEM,
     * closes both drawers, sets the title and replaces the container's fragment with an
     * InfoItemsFragment of one SourceType. When the check fails, the current screen stays as it
     * is.
     */
    public void openAllMusic() {
        if (PermissionUtils.hasPermission(this, REQUEST_PERMISSIONS_DOWNLOAD_ITEM)) {
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);
            setTitle(getString(R.string.musics_all));
            InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.SourceType.ALL);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    /**
     * The same flow with SourceType.DOWNLOADED. It is also the click target of the downloads view
     * and the first screen when the app is offline.
     */
    public void openDownloadedMusic() {
        if (PermissionUtils.hasPermission(this, REQUEST_PERMISSIONS_DOWNLOAD_ITEM)) {
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);
            setTitle(getString(R.string.musics));
            InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.SourceType.DOWNLOADED);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    /**
     * The same flow with SourceType.DOWNLOADED_VIDEOS, reached from menu id 152.
     */
    public void openDownloadedVideos() {
        if (PermissionUtils.hasPermission(this, REQUEST_PERMISSIONS_DOWNLOAD_ITEM)) {
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);
            setTitle(getString(R.string.videos));
            InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.SourceType.DOWNLOADED_VIDEOS);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    /**
     * Replaces the fragment the same way as the media screens, but with no permission check.
     */
    public void openFavourites() {
        drawerLayout.closeDrawer(leftDrawer);
        drawerLayout.closeDrawer(rightDrawer);
        setTitle(getString(R.string.favourites));
        InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.SourceType.FAVOURITES);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Unlike the media screens, it closes only the left drawer. Menu id 0, the toolbar lists item
     * and onCreate (when no list is configured) all lead here.
     */
    public void openLists() {
        drawerLayout.closeDrawer(leftDrawer);
        setTitle(R.string.lists);
        ListsFragment fragment = new ListsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Shows a full-screen ad on one call in every interstitialInterval calls, counted by
     * showed_ad_count in this activity's preferences. Until SettingsManager's initialized flag is
     * true, the method returns without showing or counting. onInitialized sets that flag from its
     * argument, and onPurchased sets it to false.
     */
    public void maybeShowAd() {

        if (!SettingsManager.getInstance().isInitialized()) {
            return;
        }

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        long downloads = pref.getLong("showed_ad_count", 0);
        SharedPreferences.Editor editor = pref.edit();

        // Only a stored count of 0 triggers an ad. That is the very first call and each call after
        // the counter wraps.
        if (downloads == 0) {
            // Mode "url" opens the configured interstitial URL in a browser instead of using the
            // ad SDK. A null or blank URL shows nothing for that turn, but the counter still
            // advances.
            if (AppState.getInstance().config.ads.interstitialMode != null && AppState.getInstance().config.ads.interstitialMode.equals("url")) {
                if (AppState.getInstance().config.ads.interstitialUrl != null && AppState.getInstance().config.ads.interstitialUrl.trim().length() > 0) {
                    openInChrome(AppState.getInstance().config.ads.interstitialUrl);
                }
            } else if (AppState.getInstance().config.ads.interstitialId != null && AppState.getInstance().config.ads.interstitialId.length() > 0) {
                // Loading is enough here, because the listener set in onInitialized shows the ad
                // when the load completes.
                bottomInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }

        // The counter wraps at the interval. With interstitialInterval 3, count 0 shows an ad and
        // stores 1, count 1 stores 2, and count 2 stores 0 because 2+1 >= 3, so every third call
        // shows an ad. With an interval of 1 or less the count always returns to 0, and every call
        // shows.
        if (downloads + 1 >= AppState.getInstance().config.ads.interstitialInterval) {
            editor.putLong("showed_ad_count", 0);
        } else {
            editor.putLong("showed_ad_count", downloads + 1);
        }

        editor.apply();
    }

    /**
     * BackgroundPlayer is the playback service used here. onPlayerConnected and
     * onPlayerDisconnected cast its binder to BackgroundPlayer.PlayerBinder.
     */
    @Override
    public Intent createServiceIntent() {
        return new Intent(this, BackgroundPlayer.class);
    }

    /**
     * Back closes an open drawer first, the right one before the left. Only when both are closed
     * does it ask about exiting, and confirming calls finish.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.closeDrawer(rightDrawer);
            return;
        }

        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(this, this::finish);
        dialog.setTitleText(getString(R.string.exit_title));
        dialog.setContentText(getString(R.string.exit_message));
        dialog.setConfirmText(getString(R.string.btn_yes));
        // The negative button label goes through setRateText, as in the other ConfirmDialog uses
        // in this class.
        dialog.setRateText(getString(R.string.btn_no));
        dialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * The order matters. First comes the config check, then networking and listeners, then ad
     * views, consent and startup dialogs (online only), push setup, the drawer toggle and menu,
     * and finally the first content fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When online without a loaded config, EntryActivity is started after a one-second delay
        // and this activity finishes. The return skips all later setup, so drawers, menus and
        // listeners are never wired in this instance.
        if (!AppState.getInstance().offline && AppState.getInstance().config == null) {

            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, EntryActivity.class));
                finish();
            }, 1000);

            return;
        }

        // The HTTP client is created first because the data source is built from
        // HttpClientProvider.getClient().
        HttpClientProvider.initClient(null);
        DataSourceProvider.initOkHttpDataSource(HttpClientProvider.getClient());

        EventBus.setSink(this);

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays such as
        // screen recordings.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        // A failure while starting SettingsManager is only logged, so the screen still opens.
        try {
            SettingsManager.init(this);
            SettingsManager.setInitListener(this);
            SettingsManager.setPurchaseListener(this);
        } catch (Exception e) {
            Log.d(TAG, "onCreate: purchase manager initialization error", e);
            e.printStackTrace();
        }

        // When offline, these ad and downloads views are never looked up and stay null. Neither
        // the consent flow nor the startup dialogs run.
        if (!AppState.getInstance().offline) {
            adContainer = findViewById(R.id.ad_container);
            imgAdContainer = findViewById(R.id.img_ad_container);
            imgAd = findViewById(R.id.img_ad);
            downloadsView = findViewById(R.id.downloads);
            downloadsView.setOnClickListener(v -> openDownloadedMusic());

            handleConsent();
            showStartupDialogs();
        }


        // Push notifications: opening a notification starts EntryActivity with the payload's
        // launch URL as its data. Any exception while building or starting that intent is printed
        // and ignored.
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        // Notifications that arrive while the app is in the foreground still show as
        // notifications, and the device is unsubscribed while notifications are disabled for the
        // app.
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.setNotificationOpenedHandler(result -> {
            try {
                String launchUrl = result.notification.payload.launchURL;

                Intent main = new Intent(getApplicationContext(), EntryActivity.class);
                main.setData(Uri.parse(launchUrl));

                startActivity(main);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        builder.init();

        // Suggestion rows show the cursor's query column in text1. The adapter starts with no
        // cursor and gets one from onQueryTextChange.
        String[] from = {"query"};
        int[] to = {android.R.id.text1};
        suggestionsAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null, from, to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        rightDrawer = (LinearLayout) findViewById(R.id.right_drawer);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.exo_controls_fastforward);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toggle links the toolbar's home button to the drawer layout, and syncState aligns
        // its indicator with the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();

        // The ids set below are the cases matched by the click listener further down. Ids 99 and
        // 98 are added later by onInitialized.
        MenuAdapter adapter = menuAdapter;

        if (!AppState.getInstance().offline) {
            AppConfig.AppSettings.ListItem item = new AppConfig.AppSettings.ListItem(getString(R.string.home));
            item.setId(-1);
            adapter.addItem(item);

            item = new AppConfig.AppSettings.ListItem(getString(R.string.lists));
            item.setId(0);
            adapter.addItem(item);

            // Config type 1 gets the favourites, media, rating and share entries. Other online
            // types keep only home and lists before the shared contact and privacy entries.
            if (AppState.getInstance().config.type == 1) {
                AppConfig.AppSettings.ListItem favourites = new AppConfig.AppSettings.ListItem(getString(R.string.favourites));
                favourites.setId(151);
                adapter.addItem(favourites);

                AppConfig.AppSettings.ListItem item2 = new AppConfig.AppSettings.ListItem(getString(R.string.musics));
                item2.setId(2);
                adapter.addItem(item2);

                AppConfig.AppSettings.ListItem video = new AppConfig.AppSettings.ListItem(getString(R.string.videos));
                video.setId(152);
                adapter.addItem(video);

                AppConfig.AppSettings.ListItem all = new AppConfig.AppSettings.ListItem(getString(R.string.musics_all));
                all.setId(5);
                adapter.addItem(all);

                AppConfig.AppSettings.ListItem rate = new AppConfig.AppSettings.ListItem(getString(R.string.t_rate));
                rate.setId(3);
                adapter.addItem(rate);

                AppConfig.AppSettings.ListItem share = new AppConfig.AppSettings.ListItem(getString(R.string.share));
                share.setId(153);
                adapter.addItem(share);
            }
        } else {
            // Offline keeps only the local media screens, since home and lists need the remote
            // config.
            AppConfig.AppSettings.ListItem item2 = new AppConfig.AppSettings.ListItem(getString(R.string.musics));
            item2.setId(2);
            adapter.addItem(item2);

            AppConfig.AppSettings.ListItem video = new AppConfig.AppSettings.ListItem(getString(R.string.videos));
            video.setId(152);
            adapter.addItem(video);

            AppConfig.AppSettings.ListItem all = new AppConfig.AppSettings.ListItem(getString(R.string.musics_all));
            all.setId(5);
            adapter.addItem(all);
        }

        // The contact and privacy entries are added in every mode.
        AppConfig.AppSettings.ListItem contact = new AppConfig.AppSettings.ListItem(getString(R.string.t_contact));
        contact.setId(4);
        adapter.addItem(contact);


        AppConfig.AppSettings.ListItem privacy = new AppConfig.AppSettings.ListItem(getString(R.string.privacy_policy));
        privacy.setId(1);
        adapter.addItem(privacy);

        // Each click is dispatched on item.id. Any exception thrown inside a case is caught and
        // printed, so a failing entry does not end the activity. Ids with no case are ignored.
        menuAdapter.setOnItemClickListener((item, pos) -> {

            try {
                switch (item.id) {
                    case -1:
                        // Home reopens the first configured list. With no configured lists the
                        // click does nothing.
                        if (AppState.getInstance().config.configuration.lists.size() > 0) {
                            showItems(
                                    AppState.getInstance().config.configuration.lists.get(0).name,
                                    AppState.getInstance().config.configuration.lists.get(0).info);
                        }
                        break;
                    case 0:
                        openLists();
                        break;
                    case 1:
                        Intent intent = new Intent(this, PrivacyActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        openDownloadedMusic();
                        break;
                    case 3:
                        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                        // Fetches the rating config on a background scheduler and handles the
                        // result on another. When rating is disabled remotely, the entry goes
                        // straight to the store page. A startup request still running is disposed first.
                        if (ratingDisposable != null && !ratingDisposable.isDisposed()) {
                            ratingDisposable.dispose();
                        }
                        ratingDisposable = ApiClient.ConfigRequest.getConfig(getString(R.string.lang))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response -> {

                                    // Unlike the startup check, this path has no download
                                    // threshold: an enabled config always opens the rating dialog,
                                    // and its result goes through handleRating with this
                                    // activity's preferences.
                                    if (response.configuration.enabled) {
                                        RatingDialog dialog = new RatingDialog(this, rating -> handleRating(rating, response, preferences));
                                        dialog.setTitleText(getString(R.string.title_rating));
                                        dialog.setContentText(response.configuration.text);
                                        dialog.show();
                                    } else {
                                        openPlayStore(getPackageName());
                                    }
                                }, Throwable::printStackTrace);
                        break;
                    case 4:
                        new CommentDialog(this).show();
                        break;
                    case 5:
                        openAllMusic();
                        break;
                    // Ids 99 and 98 exist only after onInitialized has added them to the menu.
                    case 99:
                        new PurchaseDialog(this).show();
                        break;
                    case 98:
                        requestConsentInfo();
                        break;
                    case 151:
                        openFavourites();
                        break;
                    case 152:
                        openDownloadedVideos();
                        break;
                    case 153:
                        try {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // The shared text is the app name followed by a store link built from
                            // this package name.
                            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://play.google.com/store/apps/details?id=%s", getString(R.string.app_name), getPackageName()));
                            intent.setType("text/plain");
                            // The chooser is given a null title, so the system uses its default
                            // one.
                            startActivity(Intent.createChooser(intent, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The first screen is downloaded music when offline. Online, it is the first configured
        // list, or the lists screen when none are configured.
        if (AppState.getInstance().offline) {
            openDownloadedMusic();
        } else {
            if (AppState.getInstance().config.configuration.lists.size() > 0) {
                showItems(
                        AppState.getInstance().config.configuration.lists.get(0).name,
                        AppState.getInstance().config.configuration.lists.get(0).info);
            } else {
                openLists();
            }
        }
    }

    /**
     * The download and lists toolbar items open the right drawer and the lists screen. Offline
     * removes search, download and lists. Online config type 0 removes only search. Any other type
     * sets up the SearchView with live suggestions. The method always returns true so the menu is
     * displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        MenuItem downloadItem = menu.findItem(R.id.action_download);
        MenuItem listsItem = menu.findItem(R.id.action_lists);

        downloadItem.setOnMenuItemClickListener(item -> {
            drawerLayout.openDrawer(rightDrawer);
            return true;
        });

        listsItem.setOnMenuItemClickListener(item -> {
            openLists();
            return true;
        });

        if (AppState.getInstance().offline) {
            menu.removeItem(searchMenuItem.getItemId());
            menu.removeItem(downloadItem.getItemId());
            menu.removeItem(listsItem.getItemId());
        } else {

            if (AppState.getInstance().config.type == 0) {
                menu.removeItem(searchMenuItem.getItemId());
            } else {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

                if (searchMenuItem != null) {
                    searchView = (SearchView) searchMenuItem.getActionView();
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    searchView.setQueryHint(getString(R.string.search_hint));
                }
                if (searchView != null) {
                    if (searchManager != null) {
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    }
                    searchView.setIconified(true);
                    searchView.setSuggestionsAdapter(this.suggestionsAdapter);
                    // On a click, it reads the query column at the tapped position and submits it.
                    // Returning true tells SearchView the click is handled.
                    searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                        @Override
                        public boolean onSuggestionClick(int i) {
                            Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                            cursor.moveToPosition(i);
                            searchView.setQuery(cursor.getString(cursor.getColumnIndex("query")), true);
                            return true;
                        }

                        @Override
                        public boolean onSuggestionSelect(int i) {
                            // Returning true on select keeps SearchView from rewriting the query
                            // text while the user moves through suggestions.
                            return true;
                        }
                    });
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String s) {

                            // Each change cancels the previous request, so only the newest text
                            // can fill the dropdown.
                            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                                searchDisposable.dispose();
                            }

                            // Requests start at four characters: "abc" gets the empty cursor and
                            // "abcd" fetches suggestions.
                            if (s.length() > 3) {

                                searchDisposable = ApiClient
                                        .fetchSuggestions(
                                                s,
                                                getString(R.string.lang))
                                        .subscribe(response -> {

                                            // Each response builds a fresh cursor, using the list
                                            // index as _id. An empty response gives an empty
                                            // dropdown.
                                            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "query"});

                                            for (int j = 0; j < response.size(); j++) {
                                                cursor.addRow(new Object[]{j, response.get(j)});
                                            }

                                            suggestionsAdapter.changeCursor(cursor);

                                        }, Throwable::printStackTrace);
                            } else {
                                suggestionsAdapter.changeCursor(emptySuggestionsCursor);
                            }

                            return false;
                        }
                    });
                }
            }
        }

        return true;
    }

    /**
     * Cancels both requests so their callbacks cannot reach this activity after it is gone. It
     * also detaches from EventBus and SettingsManager, mirroring the registrations in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ratingDisposable != null && !ratingDisposable.isDisposed()) {
            ratingDisposable.dispose();
        }
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        EventBus.clearSink();
        SettingsManager.setInitListener(null);
        SettingsManager.removePurchaseListener(this);
    }

    /**
     * A search intent opens the results screen for its "query" extra, then empties and collapses
     * the SearchView. The superclass call follows in every case.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            showSearch(intent.getStringExtra("query"));
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {


        // A single denied permission shows a toast and keeps the pendingDownload, so it can
        // start after a later grant.
        if (requestCode == REQUEST_PERMISSIONS_DOWNLOAD_ITEM) {
            // Every entry must be granted. An empty grantResults array skips this loop and goes on
            // to the pending download.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                            this,
                            getString(R.string.permissions),
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
            }

            if (AppState.getInstance().pendingDownload != null) {
                DownloadManager.start(AppState.getInstance().pendingDownload, this);
                // Clearing the pending download after starting it means a later grant does not
                // start it a second time.
                AppState.getInstance().pendingDownload = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        SettingsManager.refresh();
    }

    @Override
    public void onPlayerDisconnected() {
        // Only a BackgroundPlayer.PlayerBinder is detached. A missing or different binder is
        // ignored.
        if (this.playbackService != null) {
            if (this.playbackService instanceof BackgroundPlayer.PlayerBinder) {
                ((BackgroundPlayer.PlayerBinder) this.playbackService).detach(this);
            }
        }
    }

    @Override
    public void onPlayerConnected() {
        // Attaches this activity to the player binder only when the service is a
        // BackgroundPlayer.PlayerBinder. Any other binder is left alone.
        if (this.playbackService != null) {
            if (this.playbackService instanceof BackgroundPlayer.PlayerBinder) {
                ((BackgroundPlayer.PlayerBinder) this.playbackService).attach(this);
            }
        }
    }

    // region Private

    void showStartupDialogs() {

        // Runs from onCreate when online: first the redirect dialog, then the update dialog, then
        // the configured popups, then the rating check. Nothing stops these from stacking, so
        // several dialogs can be open at once.
        if (AppState.getInstance().config == null) {
            return;
        }

        AppConfig.AppSettings.PackageDialog packageDialog =
                AppState.getInstance().config.configuration.redirect;
        // A redirect entry with a non-empty package name offers to open that package's store page.
        if (packageDialog != null && packageDialog.packageName != null) {
            if (packageDialog.packageName.length() > 0) {
                ConfirmDialog dialog = new ConfirmDialog(this, () -> openPlayStore(packageDialog.packageName));
                dialog.setTitleText(packageDialog.title);
                dialog.setContentText(packageDialog.message);
                dialog.setSimpleMode(packageDialog.dismissible);
                dialog.setRateText(packageDialog.negativeText);
                dialog.setConfirmText(packageDialog.positiveText);
                dialog.setNegativeVisible(packageDialog.negativeVisible);
                dialog.show();
            }
        }

        AppConfig.AppSettings.SimpleDialog updateDialog = AppState.getInstance().config.configuration.updateDialog;
        // 112 is the version code of this build
        if (112 < AppState.getInstance().config.configuration.latestVersionCode) {
            // The update dialog appears only when latestVersionCode is above 112. For example, 113
            // shows it and 112 does not. Confirming opens this app's store page.
            ConfirmDialog dialog = new ConfirmDialog(this, () -> {
                openPlayStore(getPackageName());
            });
            dialog.setTitleText(updateDialog.title);
            dialog.setContentText(updateDialog.message);
            dialog.setSimpleMode(updateDialog.dismissible);
            dialog.setRateText(updateDialog.negativeText);
            dialog.setConfirmText(updateDialog.positiveText);
            dialog.setNegativeVisible(updateDialog.negativeVisible);

            dialog.show();
        }

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // Popups marked waitForAds go to pendingPopups for onInitialized. All others are checked
        // now.
        for (AppConfig.AppSettings.Popup popup : AppState.getInstance().config.configuration.popups) {

            if (popup.waitForAds) {
                pendingPopups.add(popup);
            } else {
                showPopupIfEligible(pref, popup);
            }
        }

        // downloads and rating are read once, here. The request callback uses these values even if
        // it finishes much later.
        int downloads = pref.getInt("downloads", 0);
        int rating = pref.getInt("rating", -1);

        // The threshold depends on the stored rating. Never rated (-1) asks after more than 5
        // downloads and uses the main text. Ratings 0, 1, 2 and 3 ask after more than 20, 15, 10
        // and 5 downloads and use the reminder text. Any other value, including 4 and 5, gets no
        // startup prompt.
        ratingDisposable = ApiClient.ConfigRequest.getConfig(getString(R.string.lang))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                    // A disabled remote rating config suppresses every startup prompt.
                    if (!response.configuration.enabled) return;

                    if (rating == -1) {
                        if (downloads > 5) {
                            RatingDialog dialog = new RatingDialog(this,
                                    rate -> handleRating(rate, response, pref)
                            );
                            dialog.setTitleText(getString(R.string.title_rating));
                            dialog.setContentText(response.configuration.text);
                            dialog.show();
                        }
                    } else if (rating == 0) {
                        if (downloads > 20) {
                            RatingDialog dialog = new RatingDialog(this,
                                    rate -> handleRating(rate, response, pref)
                            );

                            dialog.setTitleText(getString(R.string.title_rating));
                            dialog.setContentText(response.configuration.reminderText);
                            dialog.show();
                        }
                    } else if (rating == 1) {
                        if (downloads > 15) {
                            RatingDialog dialog = new RatingDialog(this,
                                    rate -> handleRating(rate, response, pref)
                            );

                            dialog.setTitleText(getString(R.string.title_rating));
                            dialog.setContentText(response.configuration.reminderText);
                            dialog.show();
                        }
                    } else if (rating == 2) {
                        if (downloads > 10) {
                            RatingDialog dialog = new RatingDialog(this,
                                    rate -> handleRating(rate, response, pref)
                            );

                            dialog.setTitleText(getString(R.string.title_rating));
                            dialog.setContentText(response.configuration.reminderText);
                            dialog.show();
                        }
                    } else if (rating == 3) {
                        if (downloads > 5) {
                            RatingDialog dialog = new RatingDialog(this,
                                    rate -> handleRating(rate, response, pref)
                            );

                            dialog.setTitleText(getString(R.string.title_rating));
                            dialog.setContentText(response.configuration.reminderText);
                            dialog.show();
                        }
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Tries the market scheme first. NO_HISTORY keeps the store out of this task's back stack, and
     * NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task. Without an app that handles the
     * scheme, it falls back to the store web page, without those flags.
     */
    private void openPlayStore(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }

    }

    // endregion

    public void showItems(String name, String info) {

        // Clearing focus and cancelling the suggestion request keep the keyboard and a late
        // suggestion response from covering the list that opens. The fragment is built from info,
        // with name as both title and label.
        if (searchView != null) {
            searchView.clearFocus();
        }

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        drawerLayout.closeDrawer(leftDrawer);
        setTitle(name);
        InfoItemsFragment fragment = new InfoItemsFragment(info, name);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * The same steps as showItems, except the fragment is built from the query alone and the query
     * becomes the title. Search intents and showQuery lead here.
     */
    public void showSearch(String query) {

        if (searchView != null) {
            searchView.clearFocus();
        }

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        drawerLayout.closeDrawer(leftDrawer);
        setTitle(query);

        InfoItemsFragment fragment = new InfoItemsFragment(query);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * These three overrides forward requests to showSearch, to showItems, and to opening the right
     * drawer.
     */
    @Override
    public void showQuery(String query) {
        showSearch(query);
    }

    @Override
    public void showWithTitle(String title, String url) {
        showItems(title, url);
    }

    @Override
    public void dismiss() {
        drawerLayout.openDrawer(rightDrawer);
    }

    /**
     * On confirm, the dialog acts on popup.action: "app" opens the store page for target, "url"
     * opens target in a browser, and "purchase" opens PurchaseDialog. Any other action does
     * nothing on confirm.
     */
    private void showPopup(AppConfig.AppSettings.Popup popup) {

        // The popup is marked shown when it is shown, not when its version rule excludes this build.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // The key popup-<id> is the same one showPopupIfEligible reads, built with the same
        // format.
        editor.putBoolean(String.format(Locale.getDefault(), "popup-%d", popup.id), true);
        editor.apply();

        ConfirmDialog dialog = new ConfirmDialog(
                this, () -> {
            if (popup.action.equals("app")) {
                openPlayStore(popup.target);
            } else if (popup.action.equals("url")) {
                openInChrome(popup.target);
            } else if (popup.action.equals("purchase")) {
                PurchaseDialog pd = new PurchaseDialog(this);
                pd.show();
            }
        });

        dialog.setTitleText(popup.title);
        dialog.setContentText(popup.message);
        dialog.setSimpleMode(popup.dismissible);
        dialog.setRateText(popup.negativeText);
        dialog.setConfirmText(popup.positiveText);
        dialog.setNegativeVisible(popup.negativeVisible);
        dialog.show();
    }

    /**
     * Saves the chosen stars and resets the downloads counter, so the next startup prompt counts
     * from zero against that rating's threshold. For example, 2 stars means the prompt comes back
     * after more than 10 downloads. 4 and 5 stars offer the store page, 1 to 3 offer the comment
     * dialog, and any other value is only stored.
     */
    private void handleRating(int rating, RatingConfigResponse ratingResponse, SharedPreferences preferences) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("rating", rating);
        editor.putInt("downloads", 0);
        editor.apply();

        switch (rating) {
            case 5:
                ConfirmDialog d = new ConfirmDialog(MainActivity.this,
                        () -> openPlayStore(getPackageName())
                );
                // The negative button is hidden, so the only labelled action is the rate button,
                // which opens this app's store page.
                d.setSimpleMode(true);
                d.setTitleText(getString(R.string.title_rating));
                d.setNegativeVisible(false);
                d.setConfirmText(getString(R.string.btn_rate));
                d.setContentText(ratingResponse.configuration.fiveStarText);
                d.show();
                break;

            case 4:

                d = new ConfirmDialog(MainActivity.this,
                        () -> openPlayStore(getPackageName())
                );
                d.setSimpleMode(true);
                d.setTitleText(getString(R.string.title_rating));
                d.setNegativeVisible(false);
                d.setConfirmText(getString(R.string.btn_rate));
                d.setContentText(ratingResponse.configuration.fourStarText);
                d.show();

                break;

            case 3:

                // For 1 to 3 stars, confirming opens CommentDialog. The dialog keeps its default
                // button labels, and only the text differs between the three cases.
                d = new ConfirmDialog(MainActivity.this,
                        () -> new CommentDialog(this).show());
                d.setTitleText(getString(R.string.title_rating));
                d.setContentText(ratingResponse.configuration.threeStarText);
                d.show();

                break;
            case 2:

                d = new ConfirmDialog(MainActivity.this,
                        () -> new CommentDialog(this).show());
                d.setTitleText(getString(R.string.title_rating));
                d.setContentText(ratingResponse.configuration.twoStarText);
                d.show();

                break;
            case 1:

                d = new ConfirmDialog(MainActivity.this,
                        () -> new CommentDialog(this).show());
                d.setTitleText(getString(R.string.title_rating));
                d.setContentText(ratingResponse.configuration.oneStarText);
                d.show();

                break;
        }
    }

    /**
     * Applies three gates in order. A popup is skipped when it names a package that
     * AppState.isAppEnabled reports as enabled, or when it is "single" and already marked shown.
     * Otherwise its version rule decides. Popups with any other frequency are shown each time they
     * pass the other gates.
     */
    private void showPopupIfEligible(SharedPreferences pref, AppConfig.AppSettings.Popup popup) {

        if (popup.packageName != null && popup.packageName.trim().length() > 0 &&
                AppState.isAppEnabled(popup.packageName, getPackageManager())) {
            return;
        }

        boolean shown = pref.getBoolean(
                String.format(Locale.getDefault(), "popup-%d", popup.id),
                false
        );

        if (shown && popup.frequency.equals("single")) {
            return;
        }

        // 112 is the version code of this build
        if (popup.versionRule.operator.equals("all")) {
            showPopup(popup);
        } else if (popup.versionRule.operator.equals("ge")) {
            if (112 >= popup.versionRule.version) {
                showPopup(popup);
            }
        } else if (popup.versionRule.operator.equals("le")) {
            if (popup.versionRule.version >= 112) {
                showPopup(popup);
            }
        }
    }

    /**
     * SettingsManager calls this once it has started. The flag becomes the initialized state that
     * maybeShowAd reads. When it is true, queued popups are checked, the p_buy entry (id 99) is
     * added, and the ad-options entry (id 98) is added too for an EEA or unknown location while
     * online; then every configured ad slot is set up. When it is false, only the p_look entry,
     * also id 99, is added.
     */
    @Override
    public void onInitialized(boolean isSubscribed) {

        try {

            SettingsManager.getInstance().setInitialized(isSubscribed);

            Log.d(TAG, "onInitialized: initialized mobile ads");

            if (isSubscribed) {

                // Queued waitForAds popups get their eligibility check only in this branch.
                if (pendingPopups != null && pendingPopups.size() > 0) {
                    SharedPreferences pref = getPreferences(MODE_PRIVATE);
                    for (AppConfig.AppSettings.Popup popup : pendingPopups) {
                        showPopupIfEligible(pref, popup);
                    }
                }

                AppConfig.AppSettings.ListItem item2 = new AppConfig.AppSettings.ListItem(getString(R.string.p_buy));
                item2.setId(99);
                menuAdapter.addItem(item2);

                if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && !AppState.getInstance().offline) {
                    AppConfig.AppSettings.ListItem item = new AppConfig.AppSettings.ListItem(getString(R.string.ad_options));
                    item.setId(98);
                    menuAdapter.addItem(item);
                }

                // The adapter is notified once, after both possible entries have been added.
                menuAdapter.notifyDataSetChanged();

                // Each ad slot below is set up only when its id or image URL is non-empty, so a
                // partial config enables only some slots.
                if (AppState.getInstance().config != null) {

                    if (AppState.getInstance().config.ads.appId != null && AppState.getInstance().config.ads.appId.length() > 0) {
                        MobileAds.initialize(this, AppState.getInstance().config.ads.appId);
                    }

                    if (AppState.getInstance().config.ads.startupInterstitialId != null && AppState.getInstance().config.ads.startupInterstitialId.length() > 0) {
                        // The startup interstitial is loaded right away and shown by its listener
                        // as soon as it arrives.
                        topInterstitialAd = new InterstitialAd(this);
                        topInterstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                topInterstitialAd.show();
                            }
                        });

                        topInterstitialAd.setAdUnitId(AppState.getInstance().config.ads.startupInterstitialId);
                        topInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }

                    if (AppState.getInstance().config.ads.bannerId != null && AppState.getInstance().config.ads.bannerId.length() > 0) {

                        Log.d(TAG, "onInitialized: ad view section");
                        // The text banner goes into the adContainer found in onCreate.
                        new AdViewLoader(this, AppState.getInstance().config.ads.bannerId, adContainer);
                    }

                    if (AppState.getInstance().config.ads.interstitialId != null && AppState.getInstance().config.ads.interstitialId.length() > 0) {

                        // The bottom interstitial is only prepared here. maybeShowAd loads it
                        // later.
                        bottomInterstitialAd = new InterstitialAd(this);
                        bottomInterstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                bottomInterstitialAd.show();
                            }
                        });

                        bottomInterstitialAd.setAdUnitId(AppState.getInstance().config.ads.interstitialId);
                    }

                    if (AppState.getInstance().config.ads.bannerImageUrl != null &&
                            AppState.getInstance().config.ads.bannerImageUrl.trim().length() > 0) {

                        Log.d(TAG, "onInitialized: banner img section");

                        // Without a click URL, the image banner is shown but not clickable.
                        if (AppState.getInstance().config.ads.bannerClickUrl != null) {
                            imgAdContainer.setOnClickListener(v -> {
                                openInChrome(AppState.getInstance().config.ads.bannerClickUrl);
                            });
                        }

                        imgAdContainer.setVisibility(View.VISIBLE);
                        ImageLoader.with(this).load(AppState.getInstance().config.ads.bannerImageUrl).into(imgAd);
                    }
                }

            } else {
                AppConfig.AppSettings.ListItem item2 = new AppConfig.AppSettings.ListItem(getString(R.string.p_look));
                item2.setId(99);
                menuAdapter.addItem(item2);
                menuAdapter.notifyDataSetChanged();
            }

            // The list is cleared in both branches, so when the flag is false the queued popups
            // are dropped without being checked.
            pendingPopups.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The string from purchase.e() is compared case-insensitively with three literal values, and
     * any other value is ignored. For a match, the initialized flag is reset so maybeShowAd stops,
     * a success toast appears, and after one second a fresh MainActivity replaces this one,
     * rebuilding the menu and ads. one_time_premium and weekly_premium share the same toast.
     */
    @Override
    public void onPurchased(com.android.billingclient.api.h_2 purchase) {

        if (purchase.e().equalsIgnoreCase("monthly_premium")) {
            SettingsManager.getInstance().setInitialized(false);

            Toast.makeText(this, getString(R.string.p_monthly_success), Toast.LENGTH_LONG).show();

            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }, 1000);

        } else if (purchase.e().equalsIgnoreCase("one_time_premium") ||
                purchase.e().equalsIgnoreCase("weekly_premium")) {

            SettingsManager.getInstance().setInitialized(false);

            Toast.makeText(this, getString(R.string.p_one_time_success), Toast.LENGTH_LONG).show();

            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }, 1000);
        }
    }

}
