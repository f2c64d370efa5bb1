/*
 * Drives startup and the drawer's jobs through the app under Robolectric: an offline start against
 * a fake MediaStore, dialogs and popups taken from the served config, the rating flow, contact,
 * privacy, sharing and exiting. Tests either edit the served catalog JSON in place through
 * configuration and ratingConfig or write preferences, and they do so before calling startApp,
 * since startup reads both. The catalog rule then puts the catalog back. The helpers find menu
 * rows and dialogs by their visible texts and read what the app launched from the intents queued
 * on the shadow application.
 */
package com.evnelia.sharer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.sharer.dialogs.CommentDialog;
import com.evnelia.sharer.dialogs.PurchaseDialog;
import com.evnelia.sharer.dialogs.RatingDialog;
import com.evnelia.sharer.player.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.willy.ratingbar.ScaleRatingBar;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so the snapshot below is taken afresh before
     * every test and restored after it.
     */
    @Rule
    public final ExternalResource catalog = restoringCatalog();

    /** Tests change the served catalog; it is put back after each (AdsJobsTest uses the helpers too). */
    static ExternalResource restoringCatalog() {
        return new ExternalResource() {
            // This is a deep copy because tests change nested objects such as config.configuration
            // in place, and a shallow copy would share those changes.
            final JsonObject saved = server.catalog().deepCopy();

            @Override
            protected void after() {
                // add replaces the whole member under each saved key, which undoes nested edits.
                // Top-level keys that a test adds and that are absent from the snapshot stay in
                // place.
                for (String key : saved.keySet()) server.catalog().add(key, saved.get(key));
            }
        };
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static JsonObject configuration() {
        // The returned object is live inside the catalog, so anything added to it is served on the
        // next request.
        return server.catalog().getAsJsonObject("config").getAsJsonObject("configuration");
    }

    static List<String> menuLabels(MainActivity main) {
        RecyclerView menu = main.findViewById(R.id.menu_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows near the visible ones, so each position is scrolled to
            // and laid out before its view holder is looked up; otherwise the holder would be
            // null. Every text of a row is added, so a row with two texts yields two labels.
            menu.scrollToPosition(i);
            idle();
            out.addAll(texts(menu.findViewHolderForAdapterPosition(i).itemView));
        }
        return out;
    }

    /** Taps the drawer menu row with this label. */
    static void tapMenu(MainActivity main, String label) {
        // indexOf matches the adapter position only while every row before the label gives exactly
        // one text.
        int i = menuLabels(main).indexOf(label);
        if (i < 0) fail("no menu entry " + label);
        RecyclerView menu = main.findViewById(R.id.menu_list);
        menu.scrollToPosition(i);
        idle();
        menu.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    /** The showing dialog whose texts include this one, or null. */
    static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs that were dismissed since the last reset, hence the
            // isShowing check. The first showing match, in shown order, wins.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    static List<String> dialogTitles() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The first text in the decor view is taken as the title; a showing dialog with no
            // text would throw here.
            if (d.isShowing()) out.add(texts(d.getWindow().getDecorView()).get(0));
        }
        return out;
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static Intent nextStarted() {
        // Each call removes the intent it returns from the queue of started activities and gives
        // null when none is left, so assertNull(nextStarted()) proves that nothing was launched.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String nextUrl() {
        return nextStarted().getDataString();
    }

    /** Draws frames (advancing the clock) until the condition holds, so animations settle. */
    static void frames(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // A 1x1 canvas is enough, because drawing only has to run the draw pass that advances
        // animations and the pixels are thrown away.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor("frames", () -> {
            root(activity).draw(canvas);
            // Each round draws once and then moves the main looper's clock by 16 ms, about one
            // frame at 60 frames a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    /** A popup in the config's JSON keys, plus the extra keys in more. */
    static String popup(int id, String rule, int version, String frequency, String action, String target, String more) {
        // %1$d repeats the id in the title. For example, popup(2, "ge", 112, "always", "url", "x",
        // "") gives {id:2,title:'Popup
        // 2',cancelable:true,target:{type:'ge',than:112},view:'always',trigger_type:'url',trigger_source:'x'}.
        // The more argument goes in before the closing brace, so it must start with a comma.
        // Gson's JsonParser parses leniently, so it accepts the unquoted keys and single quotes.
        return String.format("{id:%d,title:'Popup %1$d',cancelable:true,target:{type:'%s',than:%d},view:'%s',"
                + "trigger_type:'%s',trigger_source:'%s'%s}", id, rule, version, frequency, action, target, more);
    }

    static void setPopups(String... popups) {
        // Replaces the whole popups array, so only the popups given here are served.
        configuration().add("popups", new JsonParser().parse("[" + String.join(",", popups) + "]"));
    }

    /** The phone's MediaStore: audio rows in a SQLite table, queried as the app asks. */
    public static class MediaProvider extends ContentProvider {
        /**
         * create(null) opens an in-memory database, so each provider instance starts empty.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title, artist, album, duration, track,"
                    + " artist_id, album_id, _data, is_music, title_key, date_added)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored: every query reads the audio table with the columns, filter and
            // order the app asks for.
            return db.query("audio", columns, where, args, null, null, order);
        }

        void addSong(String title, String path) {
            // Only title, _data and is_music=1 are filled; the other columns stay null.
            db.execSQL("INSERT INTO audio (title, is_music, _data) VALUES (?, 1, ?)", new Object[]{title, path});
        }

        /**
         * Writes through the resolver change nothing: insert gives null, and delete and update
         * report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void offlineStartShowsLocalMenuAndDownloadedMusic() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider is registered under the authority "media", the one MediaStore's URIs use,
        // so the app's queries on those URIs reach it.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // This song lies outside Music/Sharer, and the assertions below expect the list to leave
        // it out.
        media.addSong("Elsewhere", "/sdcard/Other/elsewhere.mp3");
        media.addSong("Saved Song", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                + "/Sharer/saved.mp3");
        String serverUrl = System.getProperty("sharer.server");
        // Port 1 on loopback makes every request fail, so startup takes the offline path. The
        // finally block restores the address for later tests even if startApp throws.
        System.setProperty("sharer.server", "http://127.0.0.1:1"); // nothing answers there
        MainActivity main;
        try {
            main = startApp();
        } finally {
            System.setProperty("sharer.server", serverUrl);
        }

        assertTrue(AppState.getInstance().offline);
        // When offline, the drawer holds only the local entries and the toolbar menu is empty.
        assertEquals(Arrays.asList("My music", "My videos", "All music", "Contact us", "Privacy policy"),
                menuLabels(main));
        assertEquals("My music", main.getTitle().toString());
        List<String> rows = texts(main.findViewById(R.id.recyclerView));
        assertTrue(rows.contains("Saved Song"));
        assertFalse(rows.contains("Elsewhere"));
        assertEquals(0, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void startupDialogsFromConfigAndTheirButtons() throws Exception {
        // A redirect package and a version code newer than the build's 112 bring the "We moved"
        // and "New version" dialogs ahead of the popups.
        configuration().getAsJsonObject("redirect").addProperty("package_name", "com.other.app");
        configuration().addProperty("new_version_code", 113);
        setPopups(popup(1, "all", 0, "always", "app", "com.promo.app", ""),
                popup(2, "all", 0, "always", "url", "https://backend.example/promo/p2", ""),
                popup(3, "all", 0, "always", "purchase", "", ""));
        MainActivity main = startApp();

        // The redirect comes first, then the update, then the popups in config order. Each confirm
        // below is checked against the intent it queued.
        assertEquals(Arrays.asList("We moved", "New version", "Popup 1", "Popup 2", "Popup 3"), dialogTitles());
        click(dialog("We moved"), R.id.btnConfirm);
        assertEquals("market://details?id=com.other.app", nextUrl());
        click(dialog("New version"), R.id.btnConfirm);
        assertEquals("market://details?id=com.evnelia.sharer", nextUrl());
        click(dialog("Popup 1"), R.id.btnConfirm);
        assertEquals("market://details?id=com.promo.app", nextUrl());
        click(dialog("Popup 2"), R.id.btnConfirm);
        Intent browser = nextStarted();
        assertEquals("https://backend.example/promo/p2", browser.getDataString());
        // A url popup is sent to the Chrome package rather than to any browser.
        assertEquals("com.android.chrome", browser.getPackage());
        click(dialog("Popup 3"), R.id.btnConfirm);
        // A purchase popup opens a PurchaseDialog, which stays showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void popupVersionRuleFrequencyAndInstalledPackage() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        shadowOf(app().getPackageManager()).installPackage(installed);
        // Against build 112 the expected outcome is as follows. Popup 1 shows. Popup 2 shows (112
        // ≥ 112) and 3 does not (112 < 113). Popup 4 shows (112 ≤ 112) and 5 does not (112 > 111).
        // Popup 6 does not show. Popup 8 is hidden because com.installed.app is installed, and 9
        // shows because com.missing.app is not.
        setPopups(popup(1, "all", 0, "single", "url", "x", ""), popup(2, "ge", 112, "always", "url", "x", ""),
                popup(3, "ge", 113, "always", "url", "x", ""), popup(4, "le", 112, "always", "url", "x", ""),
                popup(5, "le", 111, "always", "url", "x", ""), popup(6, "gt", 0, "always", "url", "x", ""),
                popup(8, "all", 0, "always", "url", "x", ",if_pkg_not_exists:'com.installed.app'"),
                popup(9, "all", 0, "always", "url", "x", ",if_pkg_not_exists:'com.missing.app'"));

        startApp(); // this build is 112; the config's latest version code is 112 too: no update dialog
        assertEquals(Arrays.asList("Popup 1", "Popup 2", "Popup 4", "Popup 9"), dialogTitles());
        // Clearing the dialog list makes the titles read next come only from the second start,
        // where the "single" popup 1 must not show again.
        ShadowDialog.reset();
        startApp(); // "single" was shown once
        assertEquals(Arrays.asList("Popup 2", "Popup 4", "Popup 9"), dialogTitles());
    }

    static void rate(MainActivity main, int stars) throws InterruptedException {
        tapMenu(main, "Rate us");
        // The rating dialog may not be showing yet when tapMenu returns, so this polls for it.
        waitFor("rating dialog", () -> ShadowDialog.getLatestDialog() instanceof RatingDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        ((ScaleRatingBar) d.findViewById(R.id.ratingBar)).setRating(stars);
        click(d, R.id.btnConfirm);
    }

    static JsonObject ratingConfig() {
        // These are the English rating texts and switches in the served catalog; rating_enabled
        // and rating_message_N are read from here.
        return server.catalog().getAsJsonObject("rating").getAsJsonObject("en");
    }

    @Test
    public void rateEntryAsksStarsAndLowRatingLeadsToComment() throws Exception {
        MainActivity main = startApp();
        rate(main, 0);
        Dialog rating = dialog("Do you like the app? Rate it!");
        assertNotNull(rating); // no star: stays open

        ((ScaleRatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
        click(rating, R.id.btnConfirm);
        assertFalse(rating.isShowing());
        click(dialog("Tell us what we can do better."), R.id.btnConfirm);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
        // getPreferences(0) opens the private file named after the activity class relative to the
        // package, player.MainActivity, which is the same file askedAtStart writes.
        assertEquals(2, main.getPreferences(0).getInt("rating", -1));
    }

    @Test
    public void starRoutingAndDisabledRating() throws Exception {
        MainActivity main = startApp();
        for (int stars = 1; stars <= 5; stars++) {
            rate(main, stars);
            // Confirming with N stars shows the text rating_message_N. One to three stars then
            // lead to a CommentDialog and start nothing; four and five open the store page.
            click(dialog(ratingConfig().get("rating_message_" + stars).getAsString()), R.id.btnConfirm);
            if (stars <= 3) {
                assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
                // The comment dialog is dismissed so that the next round's latest dialog is a new
                // one.
                ShadowDialog.getLatestDialog().dismiss();
                assertNull(nextStarted());
            } else {
                assertEquals("market://details?id=com.evnelia.sharer", nextUrl());
            }
        }
        // With rating switched off, Rate us skips the dialogs and goes straight to the store page.
        ratingConfig().addProperty("rating_enabled", false);
        tapMenu(main, "Rate us");
        // A one-element array lets the lambda keep the intent it takes, since nextStarted removes
        // it from the queue.
        Intent[] store = new Intent[1];
        waitFor("store page", () -> (store[0] = nextStarted()) != null);
        assertEquals("market://details?id=com.evnelia.sharer", store[0].getDataString());
    }

    /** Starts the app with this stored rating and download count; the text it asks for a rating with, or null. */
    static String askedAtStart(int rating, int downloads) throws Exception {
        // commit writes synchronously, before startApp reads the values. The file name is the one
        // getPreferences uses for MainActivity.
        app().getSharedPreferences("player.MainActivity", 0).edit()
                .putInt("rating", rating).putInt("downloads", downloads).commit();
        ShadowDialog.reset();
        MainActivity main = startApp();
        // This private field holds the startup rating request. Once it is disposed the answer has
        // been handled, so a missing dialog means no ask rather than a late one. startApp must
        // have set the field, or this throws.
        Field request = MainActivity.class.getDeclaredField("ratingDisposable"); // the startup rating request
        request.setAccessible(true);
        Disposable answered = (Disposable) request.get(main);
        waitFor("rating config", answered::isDisposed);
        Dialog d = ShadowDialog.getLatestDialog();
        // The third text of a showing RatingDialog is its message; any other latest dialog counts
        // as no ask.
        return d instanceof RatingDialog && d.isShowing() ? texts(d.getWindow().getDecorView()).get(2) : null;
    }

    @Test
    public void startupRatingAskByStoredRatingAndDownloads() throws Exception {
        String ask = "Do you like the app? Rate it!";
        String again = "Please rate the app again.";
        // Each pair checks one stored rating just below and at the download count where startup
        // asks. Never rated asks from 6, rating 0 asks again from 21, 1 from 16, 2 from 11 and 3
        // from 6. Rating 4 never asks, even at 100. With rating switched off, even the unrated
        // case at 6 is not asked.
        assertNull(askedAtStart(-1, 5));
        assertEquals(ask, askedAtStart(-1, 6));
        assertNull(askedAtStart(0, 20));
        assertEquals(again, askedAtStart(0, 21));
        assertNull(askedAtStart(1, 15));
        assertEquals(again, askedAtStart(1, 16));
        assertNull(askedAtStart(2, 10));
        assertEquals(again, askedAtStart(2, 11));
        assertNull(askedAtStart(3, 5));
        assertEquals(again, askedAtStart(3, 6));
        assertNull(askedAtStart(4, 100));
        ratingConfig().addProperty("rating_enabled", false);
        assertNull(askedAtStart(-1, 6));
    }

    @Test
    public void contactSendsCommentWithTypeAndLanguage() throws Exception {
        MainActivity main = startApp();
        tapMenu(main, "Contact us");
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.btnConfirm);
        // Confirming with empty text leaves the dialog open and sends nothing.
        assertTrue(d.isShowing()); // empty text: nothing sent

        ((EditText) d.findViewById(R.id.editText)).setText("Songs stop after a minute");
        d.findViewById(R.id.radioProblem).performClick();
        click(d, R.id.btnConfirm);
        assertFalse(d.isShowing());
        // The comment reaches the server after the dialog closes, so this polls for it. The
        // TreeMap sorts the keys so that the compared string is the same on every run.
        waitFor("comment received", () -> server.comments().size() == 1);
        assertEquals("{lang=en, text=Songs stop after a minute, type=2}",
                new java.util.TreeMap<>(server.comments().get(0)).toString());
    }

    @Test
    public void privacyShowsConfiguredPolicyUrl() throws Exception {
        MainActivity main = startApp();
        tapMenu(main, "Privacy policy");
        // Robolectric does not start launched activities, so this one is built from the intent the
        // menu entry queued.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, nextStarted()).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://backend.example/privacy/en", shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy policy", page.getTitle().toString());
    }

    @Test
    public void shareAppAndExitOnBackAfterClosingDrawer() throws Exception {
        MainActivity main = startApp();
        tapMenu(main, "Share");
        // The app starts a chooser, which carries the SEND intent in EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sharer https://play.google.com/store/apps/details?id=com.evnelia.sharer",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The download action opens the right drawer, and frames runs until its animation settles.
        DrawerLayout drawers = main.findViewById(R.id.drawer_layout);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_download, 0);
        frames(main, () -> drawers.isDrawerOpen(main.findViewById(R.id.right_drawer)));
        // The first back press only closes the drawer and shows no exit dialog; the second asks
        // whether to exit.
        main.onBackPressed();
        frames(main, () -> !drawers.isDrawerVisible(main.findViewById(R.id.right_drawer)));
        assertNull(dialog("Exit"));

        main.onBackPressed();
        Dialog exit = dialog("Exit");
        assertEquals("[Exit, Do you want to close the app?, No, Yes]", texts(exit.getWindow().getDecorView()).toString());
        click(exit, R.id.btnConfirm);
        assertTrue(main.isFinishing());
    }
}
