/*
 * Robolectric tests of the ad, consent, purchase and push paths, each launching the app through
 * AppTest against the ReplacementServer. Helpers such as popup, menuLabels, tapMenu, nextStarted
 * and app come from StartJobsTest by static import. Library state such as consent status, billing
 * products and granted permissions is set before startApp, because the app reads it while
 * starting.
 */
package com.evnelia.sharer;

import static com.evnelia.sharer.StartJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.evnelia.sharer.dialogs.PurchaseDialog;
import com.evnelia.sharer.player.MainActivity;
import com.evnelia.sharer.settings.SettingsManager;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest extends AppTest {

    /**
     * Declared as a rule so its before and after steps wrap every test here; the tests change the
     * server's catalog in place.
     */
    @Rule
    public final ExternalResource catalog = StartJobsTest.restoringCatalog();

    static JsonObject ads() {
        // Gson returns the nested object itself, so addProperty on it changes what the server
        // serves from then on.
        return server.catalog().getAsJsonObject("config").getAsJsonObject("ads");
    }

    @Test
    public void consentFormForUnknownStatusThenAdsAndAdOptions() throws Exception {
        // Set before startApp, because the consent form already shows when start returns.
        ConsentInformation.getInstance(app()).setInEeaOrUnknownForTest(true);
        setPopups(popup(1, "all", 0, "always", "url", "x", ",if_not_premium:true"));
        MainActivity main = startApp();

        ConsentForm form = ConsentForm.getShownForm(app());
        assertNotNull(form);
        // Nothing ad-related is set up while the form is open: settings stay uninitialised and
        // Remove ads is absent.
        assertFalse(SettingsManager.getInstance().isInitialized());
        assertFalse(menuLabels(main).contains("Remove ads"));
        assertTrue(dialogTitles().isEmpty()); // the popup waits for ads

        form.closeForTest(ConsentStatus.NON_PERSONALIZED, false);
        // idle lets the main looper run whatever the close queued before the checks.
        idle();
        assertTrue(SettingsManager.getInstance().isInitialized());
        List<String> menu = menuLabels(main);
        // Only the last two menu entries are compared, so entries above them do not affect the
        // check.
        assertEquals(Arrays.asList("Remove ads", "Ad options"), menu.subList(menu.size() - 2, menu.size()));
        assertEquals(Arrays.asList("Popup 1"), dialogTitles());

        tapMenu(main, "Ad options");
        assertNotNull(ConsentForm.getShownForm(app()));
    }

    @Test
    public void consentStatusBranches() throws Exception {
        // The same ConsentInformation instance carries its state across the three starts; each
        // branch changes only what it needs.
        ConsentInformation info = ConsentInformation.getInstance(app());
        info.setInEeaOrUnknownForTest(true);
        info.setConsentStatus(ConsentStatus.PERSONALIZED);
        startApp();
        assertNull(ConsentForm.getShownForm(app()));
        assertTrue(SettingsManager.getInstance().isInitialized());

        info.setConsentStatus(ConsentStatus.UNKNOWN);
        // With an update error and UNKNOWN status, the form is skipped and settings are still
        // initialised.
        info.setUpdateErrorForTest("offline");
        startApp();
        assertNull(ConsentForm.getShownForm(app()));
        assertTrue(SettingsManager.getInstance().isInitialized());

        // Clearing the error leaves UNKNOWN in force, so this start shows the form.
        info.setUpdateErrorForTest(null);
        startApp();
        ConsentForm.getShownForm(app()).closeForTest(ConsentStatus.NON_PERSONALIZED, true); // prefers ad-free
        idle();
        assertTrue(SettingsManager.getInstance().isInitialized());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
    }

    @Test
    public void adsSetUpOnceInitialized() throws Exception {
        // Granted before start, so the later MP3 download gets no permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startApp();

        assertTrue(menuLabels(main).contains("Remove ads"));
        assertEquals(1, main.topInterstitialAd.getShowCount());
        AdView banner = (AdView) main.adContainer.getChildAt(0);
        assertEquals("ca-app-pub-0000000000000000/0000000002", banner.getAdUnitId());
        assertTrue(banner.isLoaded());
        assertEquals(View.VISIBLE, main.adContainer.getVisibility());
        assertEquals(View.VISIBLE, main.imgAdContainer.getVisibility());
        main.imgAdContainer.performClick();
        assertEquals("https://backend.example/promo/banner", nextUrl());

        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // Rows arrive from the server on background threads, so the check polls instead of
        // asserting once.
        waitFor("first list rows", () -> texts(rows).contains("Morning Light Over the Harbor"));
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView instanceof UnifiedNativeAdView);

        View musicButton = null;
        // Scans children from the top and stops at the first one with a btn_music view; children
        // without one are passed over.
        for (int i = 0; musicButton == null; i++) musicButton = rows.getChildAt(i).findViewById(R.id.btn_music);
        musicButton.performClick(); // download MP3 of the first song
        idle();
        assertEquals(1, main.bottomInterstitialAd.getShowCount());
    }

    @Test
    public void interstitialEveryNthDownloadOrUrlMode() throws Exception {
        MainActivity main = startApp(); // interval 3
        int[] shows = new int[6];
        for (int i = 0; i < 6; i++) {
            // maybeShowAd is called directly, as a download would call it; idle lets each show
            // finish before the count is read.
            main.maybeShowAd();
            idle();
            shows[i] = main.bottomInterstitialAd.getShowCount();
        }
        // Shows come on the first call and then on every third, so calls 1 and 4 raise the count.
        assertEquals("[1, 1, 1, 2, 2, 2]", Arrays.toString(shows));

        ads().addProperty("download_ad_type", "url");
        ads().addProperty("download_interval", 2);
        main = startApp(); // the count is back at 0 after six
        String[] opened = new String[3];
        for (int i = 0; i < 3; i++) {
            main.maybeShowAd();
            idle();
            // A call that opened nothing leaves null in its slot.
            Intent browser = nextStarted();
            opened[i] = browser == null ? null : browser.getDataString();
        }
        // With interval 2 in url mode, the page opens on calls 1 and 3, and no interstitial shows
        // at all.
        assertEquals("[https://backend.example/promo/download, null, https://backend.example/promo/download]",
                Arrays.toString(opened));
        assertEquals(0, main.bottomInterstitialAd.getShowCount());
    }

    @Test
    public void purchaseDialogPricesBuyingUnpaidAndRecordedPurchaseRestartsWithoutAds() throws Exception {
        // Products are registered before start so the dialog can show their prices.
        BillingClient.addProductForTest(app(), "weekly_premium", BillingClient.SkuType.SUBS, "1.99");
        BillingClient.addProductForTest(app(), "monthly_premium", BillingClient.SkuType.SUBS, "4.99");
        BillingClient.addProductForTest(app(), "one_time_premium", BillingClient.SkuType.INAPP, "19.99");
        MainActivity main = startApp();
        tapMenu(main, "Remove ads");
        Dialog purchase = dialog("Go premium, no ads");
        assertEquals("[Go premium, no ads, Close, Weekly, 1.99, Monthly, 4.99, One time, 19.99]",
                texts(purchase.getWindow().getDecorView()).toString());

        click(purchase, R.id.btn_weekly);
        // Only the flow is launched; with no purchase recorded, premium stays off and the dialog
        // stays open.
        assertEquals(Arrays.asList("weekly_premium"), BillingClient.getLaunchedFlowsForTest(app()));
        assertFalse(SettingsManager.isPremium()); // the stand-in answers unpaid
        assertTrue(purchase.isShowing());

        // A recorded purchase of a product other than the one launched still counts: the dialog
        // closes and settings are reset.
        BillingClient.recordPurchaseForTest(app(), "monthly_premium", BillingClient.SkuType.SUBS);
        idle();
        assertFalse(purchase.isShowing());
        assertFalse(SettingsManager.getInstance().isInitialized());
        // The restart waits on the main looper's clock, and advancing it one second lets the
        // activity finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());

        // The next MainActivity is built from the intent this one started on its way out, as a
        // relaunch would be.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        idle();
        assertTrue(SettingsManager.isPremium());
        List<String> menu = menuLabels(again);
        assertEquals("Premium", menu.get(menu.size() - 1));
        assertFalse(menu.contains("Remove ads"));
        // A premium start creates no top interstitial and leaves the banner container empty.
        assertNull(again.topInterstitialAd);
        assertEquals(0, again.adContainer.getChildCount());
        tapMenu(again, "Premium");
        assertTrue(texts(dialog("Go premium, no ads").getWindow().getDecorView()).contains("Subscribed"));
    }

    @Test
    public void notificationOpenRestartsEntryWithLaunchUrl() throws Exception {
        startApp();
        OneSignal.openNotificationForTest("https://backend.example/promo/push");
        Intent open = nextStarted();
        assertEquals(EntryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://backend.example/promo/push", open.getDataString());
        // The launch intent carrying the URL still lands on the Top songs screen.
        assertEquals("Top songs", startApp(open).getTitle().toString());
    }
}
