/*
 * Robolectric tests of browsing: list screens, search and suggestions, result rows with their
 * menus and banners, favourites, the phone's own media, the video page and paging. Two host
 * classes supply what Robolectric lacks: searchable info for SearchManager and an in-memory
 * MediaStore provider. Small helpers find views by their text, climb to clickable rows, drain
 * recorded intents and answer dialogs. Most waits go through AppTest.waitFor, because rows come
 * from the ReplacementServer on background threads; settle advances the main looper's clock for
 * steps that are delayed on purpose.
 */
package com.evnelia.sharer;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evnelia.sharer.adapters.ListAdapter;
import com.evnelia.sharer.adapters.SearchAdapter;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.BackgroundPlayer;
import com.evnelia.sharer.player.MainActivity;
import com.evnelia.sharer.player.queue.PlayQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/** Lists, search, result rows and menu, favourites, the phone's media, watching. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp", shadows = BrowseJobsTest.SearchManagerHost.class)
public class BrowseJobsTest extends AppTest {
    /**
     * Rows inserted through this Uri land in MediaStoreHost's audio table once that provider is
     * registered under the media authority.
     */
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /** Host: the system's searchable info from MainActivity's meta-data (Robolectric has none). */
    @Implements(SearchManager.class)
    public static class SearchManagerHost {
        /**
         * Reads MainActivity's android.app.searchable meta-data and turns it into a SearchableInfo
         * by calling SearchableInfo's non-public static getActivityMetaData through reflection, so
         * SearchView can set up its suggestions.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            XmlPullParser xml = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA)
                    .loadXmlMetaData(app.getPackageManager(), "android.app.searchable");
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app), ClassParameter.from(XmlPullParser.class, xml),
                    ClassParameter.from(ComponentName.class, name));
        }
    }

    /** Host: the phone's MediaStore, audio and video tables in memory. */
    public static class MediaStoreHost extends ContentProvider {
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // create(null) opens an in-memory database, so the tables vanish with the provider.
            // The columns carry no types, and SQLite stores whatever values are put.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"audio", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title, title_key, artist, album, duration,"
                        + " track, artist_id, album_id, _data, is_music, date_added)");
            }
            return true;
        }
        /**
         * Picks the table from the second path segment: the external audio content Uri has the
         * segments external, audio and media, which gives audio.
         */
        private static String t(Uri u) { return u.getPathSegments().get(1); }
        /**
         * Grouping and having are not supported; the selection, its arguments and the sort order
         * pass straight to SQLite.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query(t(u), p, s, a, null, null, o); }
        @Override public String getType(Uri u) { return null; }
        /**
         * db.insert returns the new row id, or -1 on failure, and that value is appended as it is.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, db.insert(t(u), null, v)); }
        @Override public int delete(Uri u, String s, String[] a) { return db.delete(t(u), s, a); }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return db.update(t(u), v, s, a); }
    }

    private static View screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    private static String title(MainActivity main) {
        return main.getTitle().toString();
    }

    private static View find(View v, String text) {
        // Depth-first: the first TextView whose text equals the string wins, with children
        // searched in index order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View row(MainActivity main, String text) throws InterruptedException {
        waitFor(text, () -> find(screen(main), text) != null);
        View v = find(screen(main), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static RecyclerView list(MainActivity main) {
        return screen(main).findViewById(R.id.recyclerView);
    }

    private static List<String> rowTitles(MainActivity main) {
        List<String> out = new ArrayList<>();
        // Only attached rows are read, so rows scrolled off screen are absent; rows without a
        // title view, such as ad or message rows, are left out.
        for (int i = 0; i < list(main).getChildCount(); i++) {
            TextView title = list(main).getChildAt(i).findViewById(R.id.itemVideoTitleView);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    private static boolean loaded(ImageView image) {
        // A thumbnail counts as loaded once its drawable no longer comes from the dummy_thumbnail
        // resource.
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.dummy_thumbnail;
    }

    private static Intent started(MainActivity main, String action) {
        Intent intent;
        // Drains recorded activity starts until one has the action, dropping the others on the
        // way; returns null when none is left.
        do intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    private static void settle() {
        // Advances main-looper time by 400 ms, so delayed work, such as a single tap waiting out a
        // possible second one, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The next player start with an action (the one for binding has none). */
    private static Intent playerIntent() {
        Intent intent;
        // Service starts with no action are skipped; returns null when none is left.
        do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && intent.getAction() == null);
        return intent;
    }

    private static PlayQueue queue(Intent intent) {
        return (PlayQueue) intent.getSerializableExtra(BackgroundPlayer.EXTRA_PLAY_QUEUE);
    }

    /** Host: the user denies the storage permission; the download waits. */
    private static MediaInfo denied(MainActivity main) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // Answers the pending permission request with a denial. The held download is then read
        // from pendingDownload.ringtone so the caller can check it.
        shadowOf(main).receiveResult(started(main, PackageManager.ACTION_REQUEST_PERMISSIONS), Activity.RESULT_OK, answer);
        idle();
        return AppState.getInstance().pendingDownload.ringtone;
    }

    private static PopupMenu menuOf(View row) {
        // The row's handle opens its popup, and Robolectric keeps the latest popup for the test to
        // read.
        row.findViewById(R.id.itemHandle).performClick();
        idle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static List<String> titles(Menu menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) out.add(menu.getItem(i).getTitle().toString());
        return out;
    }

    private static void choose(PopupMenu popup, String title) {
        Menu menu = popup.getMenu();
        // The item is picked by its title; a title that is not in the menu gives index -1, and
        // getItem then fails.
        menu.performIdentifierAction(menu.getItem(titles(menu).indexOf(title)).getItemId(), 0);
        idle();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static SearchView searchView(MainActivity main) {
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    /** Host: the started ACTION_SEARCH goes to the singleTop MainActivity. */
    private static void deliverSearch(MainActivity main) {
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        // Robolectric records the ACTION_SEARCH start but does not deliver it, so the test hands
        // it to the running MainActivity itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, search);
        idle();
    }

    private static void submit(MainActivity main, String query) {
        // Passing true submits the query, which makes SearchView start ACTION_SEARCH.
        searchView(main).setQuery(query, true);
        idle();
        deliverSearch(main);
    }

    private static int suggestions(MainActivity main) {
        Cursor cursor = searchView(main).getSuggestionsAdapter().getCursor();
        // No cursor yet counts as zero suggestions.
        return cursor == null ? 0 : cursor.getCount();
    }

    private static void add(Uri table, String title, String path, int isMusic, int added) {
        // Only title, title_key, path, music flag and date are filled; artist, album and the other
        // columns stay null.
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("title_key", title);
        v.put("_data", path);
        v.put("is_music", isMusic);
        v.put("date_added", added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
    }

    private static WebView videoView(MainActivity main) {
        ViewGroup page = main.findViewById(R.id.nonVideoLayout);
        // When a video page is open, its web view is the last child of nonVideoLayout; any other
        // child means no video is open.
        View last = page.getChildAt(page.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    @Test
    public void listItemsAndAFailedLoad() throws Exception {
        MainActivity main = startApp();
        View quiet = row(main, "Quiet River Song");
        // texts gives every visible label in layout order, so this pins the row's duration, menu
        // label, title, subtitle and three buttons.
        assertEquals(asList("4:11", "More", "Quiet River Song", "The Lanterns - 860K views", "MP3", "Play", "MP4"), texts(quiet));
        // Thumbnails load through Glide in the background, hence the wait.
        waitFor("thumbnail", () -> loaded(quiet.findViewById(R.id.itemThumbnailView)));

        View menu = main.findViewById(R.id.menu_list);
        tap(menu, "Lists");
        tap(menu, "Home");
        assertEquals("Top songs", title(main));
        row(main, "City Lights Dance Mix");

        JsonObject lists = server.catalog().getAsJsonObject("lists");
        // Removing the list from the served catalog makes its request fail with 404; finally puts
        // it back even if the wait times out.
        JsonElement fresh = lists.remove("fresh");
        try {
            tap(menu, "Lists");
            tap(screen(main), "Fresh picks");
            waitFor("error", () -> toast().equals("HTTP 404 Not Found"));
        } finally {
            lists.add("fresh", fresh);
        }
        // After the failure the title has already changed, and neither the loader nor the
        // empty-result layout is left showing.
        assertEquals("Fresh picks", title(main));
        assertEquals(GONE, screen(main).findViewById(R.id.loaderLayout).getVisibility());
        assertEquals(GONE, screen(main).findViewById(R.id.noResultLayout).getVisibility());
    }

    @Test
    public void listsScreen() throws Exception {
        MainActivity main = startApp();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_lists, 0);
        idle();
        assertEquals("Lists", title(main));
        assertEquals(asList("Top songs", "Fresh picks"), texts(screen(main)));
        View fresh = row(main, "Fresh picks");
        ImageView image = fresh.findViewById(R.id.img);
        waitFor("image", () -> loaded(image));

        // a tap right after the list is redrawn, before its next layout, is dropped
        ((ListAdapter) ((RecyclerView) fresh.getParent()).getAdapter()).setItems(AppState.getInstance().config.configuration.lists);
        // The click goes to the row view from before setItems.
        fresh.performClick();
        // The title is unchanged, so the tap was ignored.
        assertEquals("Lists", title(main));
        idle();
        // After idle a layout has run, so this tap goes through.
        tap(screen(main), "Fresh picks");
        assertEquals("Fresh picks", title(main));
        row(main, "Summer Rain Acoustic");
        // Only the rows of Fresh picks, in the order the server gives them.
        assertEquals(asList("Summer Rain Acoustic", "Summer Nights Remix", "Morning Light Over the Harbor"), rowTitles(main));
    }

    @Test
    public void searchFromSuggestionOrQuery() throws Exception {
        MainActivity main = startApp();
        SearchView search = searchView(main);
        search.setIconified(false);
        search.setQuery("harb", false);
        // Suggestions come back from the server, so the test polls until both have arrived.
        waitFor("suggestions", () -> suggestions(main) == 2);
        // a tap on the second suggestion
        ((AutoCompleteTextView) search.findViewById(androidx.appcompat.R.id.search_src_text))
                .getOnItemClickListener().onItemClick(null, null, 1, 1);
        idle();
        deliverSearch(main);
        assertEquals("Harbor Lane Live Session", title(main));
        row(main, "Harbor Lane Live Session");

        // Submitting also goes out as ACTION_SEARCH and has to be delivered through deliverSearch.
        submit(main, "summer");
        row(main, "Summer Nights Remix");
        assertEquals(asList("Summer Rain Acoustic", "Summer Nights Remix"), rowTitles(main));
    }

    @Test
    public void resultRowsMenuAndBanners() throws Exception {
        MainActivity main = startApp();
        View quiet = row(main, "Quiet River Song");
        // Without the permission, each download button triggers a request; denying it leaves the
        // download pending, so its key and source type can be checked.
        quiet.findViewById(R.id.btn_music).performClick();
        MediaInfo download = denied(main);
        assertEquals("Quiet River Song", download.getKey());
        assertEquals(StreamType.AUDIO_STREAM, download.getSourceType());
        quiet.findViewById(R.id.btn_video).performClick();
        assertEquals(StreamType.VIDEO_STREAM, denied(main).getSourceType());

        PopupMenu menu = menuOf(quiet);
        // The menu fills in asynchronously, so the test waits for all seven entries.
        waitFor("entry", () -> menu.getMenu().size() == 7);
        assertEquals(asList("Download MP3", "Download MP4", "Watch video", "Add to favourites", "Play all",
                "Add all to queue", "Share"), titles(menu.getMenu()));
        choose(menu, "Play all");
        Intent all = playerIntent();
        assertEquals(BackgroundPlayer.ACTION_PLAY, all.getAction());
        // Play all sends one ACTION_PLAY whose queue holds four items.
        assertEquals(4, queue(all).size());
        choose(menu, "Add all to queue");
        assertEquals(BackgroundPlayer.ACTION_ENQUEUE, playerIntent().getAction());
        assertEquals("Added to queue", toast());
        choose(menu, "Share");
        // The share text sits in the intent the chooser wraps.
        Intent share = started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.evnelia.sharer"));

        // a sound-only row's long-press menu
        row(main, "Harbor Lane Live Session").performLongClick();
        // The long-press menu of this row offers only the audio download.
        assertEquals(asList("Download MP3"), titles(ShadowPopupMenu.getLatestPopupMenu().getMenu()));

        RecyclerView rows = list(main);
        // Tapping the row at position 1 opens the promo link with ACTION_VIEW.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://backend.example/promo/search", started(main, Intent.ACTION_VIEW).getDataString());

        // a press right after the rows are redrawn, before their next layout, is dropped
        SearchAdapter adapter = (SearchAdapter) rows.getAdapter();
        // Setting a copy of the same items forces a redraw without changing the content.
        adapter.setItems(new ArrayList<>(adapter.items));
        View city = find(rows, "City Lights Dance Mix");
        while (city.getParent() != rows) city = (View) city.getParent();
        PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
        city.performLongClick();
        city.findViewById(R.id.itemHandle).performClick();
        // Neither the long-press nor the handle press opened a new popup.
        assertSame(shown, ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void favouritesAddListRemove() throws Exception {
        MainActivity main = startApp();
        PopupMenu menu = menuOf(row(main, "Morning Light Over the Harbor"));
        waitFor("entry", () -> menu.getMenu().findItem(3) != null);
        // Adding happens in the background, and the toast shows when it is done.
        choose(menu, "Add to favourites");
        waitFor("added", () -> toast().equals("Added to favourites"));

        tap(main.findViewById(R.id.menu_list), "Favourites");
        // Found by its subtitle line rather than by its title.
        View favourite = row(main, "Harbor Lane - 1.2M views");
        assertEquals(asList("Morning Light Over the Harbor"), rowTitles(main));
        PopupMenu inFavourites = menuOf(favourite);
        waitFor("entry", () -> inFavourites.getMenu().findItem(3) != null);
        choose(inFavourites, "Remove from favourites");   // the entry's label toggled
        waitFor("removed", () -> toast().equals("Removed from favourites"));
        // Removing the only favourite reloads the screen into its empty-result layout.
        waitFor("reloaded", () -> screen(main).findViewById(R.id.noResultLayout).getVisibility() == VISIBLE);
    }

    @Test
    public void phoneMediaRenameDelete() throws Exception {
        // Registers MediaStoreHost under the media authority before the app starts, so its queries
        // read the in-memory tables.
        Robolectric.buildContentProvider(MediaStoreHost.class).create("media");
        MainActivity main = startApp();
        String music = AppState.getInstance().musicDir;
        String clip = AppState.getInstance().videoDir + "clip.mp4";
        // date_added orders My music newest first, so Own Song (2) comes before Older Song (1).
        // Elsewhere lies outside the music folder, and Ringtone has is_music 0.
        add(AUDIO, "Older Song", music + "older.mp3", 1, 1);
        add(AUDIO, "Own Song", music + "own.mp3", 1, 2);
        add(AUDIO, "Elsewhere", "/sdcard/Download/elsewhere.mp3", 1, 3);
        add(AUDIO, "Ringtone", music + "ring.mp3", 0, 3);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Own Clip", clip, 0, 1);

        View menu = main.findViewById(R.id.menu_list);
        tap(menu, "My music");
        assertEquals("Top songs", title(main));   // the storage permission is asked first
        // Granting now lets the next menu taps go through.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(menu, "All music");
        // All music lists every music file in title order, including Elsewhere outside the app
        // folder, but not Ringtone.
        assertEquals(asList("Elsewhere", "Older Song", "Own Song"), rowTitles(main));
        tap(menu, "My videos");
        row(main, "Own Clip").performClick();
        // Playback waits out the single-tap delay, so the clock is advanced before the test looks
        // for the intent.
        settle();
        Intent view = started(main, Intent.ACTION_VIEW);
        assertEquals("video/mp4", view.getType());
        assertEquals(clip, view.getDataString());

        tap(menu, "My music");
        // My music keeps only files under the app's music folder, newest first.
        assertEquals(asList("Own Song", "Older Song"), rowTitles(main));
        View own = row(main, "Own Song");
        own.performClick();
        settle();
        // A local file plays with its path as the audio stream URL.
        assertEquals(music + "own.mp3", queue(playerIntent()).getItem().getMediaInfo().getAudioStreams().get(0).getUrl());

        PopupMenu popup = menuOf(own);
        assertEquals(asList("Rename", "Delete", "Play all", "Add all to queue"), titles(popup.getMenu()));
        choose(popup, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editText);
        name.setText("");
        rename.findViewById(R.id.btnConfirm).performClick();
        // An empty name is refused and the dialog stays open.
        assertTrue(rename.isShowing());
        name.setText("New Name");
        rename.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertFalse(rename.isShowing());
        // The renamed row keeps its place at the top.
        assertEquals(asList("New Name", "Older Song"), rowTitles(main));

        choose(menuOf(row(main, "Older Song")), "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals(asList("New Name"), rowTitles(main));
        tap(menu, "All music");   // read again from the MediaStore
        // The provider now holds the new title, and Older Song is gone from it.
        assertEquals(asList("Elsewhere", "New Name"), rowTitles(main));
    }

    @Test
    public void watchVideo() throws Exception {
        MainActivity main = startApp();
        // Watch video loads the row's watch page into a web view placed inside nonVideoLayout.
        choose(menuOf(row(main, "Quiet River Song")), "Watch video");
        View page = main.findViewById(R.id.nonVideoLayout);
        assertEquals(VISIBLE, page.getVisibility());
        WebView video = videoView(main);
        assertEquals("https://backend.example/watch/c7Hs2kPq0Z", shadowOf(video).getLastLoadedUrl());

        // the page's player enters and leaves fullscreen (the web engine's calls)
        shadowOf(video).getWebChromeClient().onShowCustomView(new View(main), () -> { });
        // Showing the custom view makes videoLayout visible and sets the window fullscreen; hiding
        // it undoes both.
        assertEquals(VISIBLE, main.findViewById(R.id.videoLayout).getVisibility());
        assertTrue((main.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
        shadowOf(video).getWebChromeClient().onHideCustomView();
        assertEquals(GONE, main.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(0, main.getWindow().getAttributes().flags & FLAG_FULLSCREEN);

        // Tapping the header closes the page and removes the web view.
        main.findViewById(R.id.videoHeader).performClick();
        assertEquals(GONE, page.getVisibility());
        assertNull(videoView(main));

        // A thumbnail tap opens the page again for that row.
        row(main, "City Lights Dance Mix").findViewById(R.id.itemThumbnailView).performClick();
        assertEquals("https://backend.example/watch/Yw3nR5eT6u", shadowOf(videoView(main)).getLastLoadedUrl());
    }

    @Test
    public void suggestionsFrom4CharsEmptyLayoutMessageRow() throws Exception {
        MainActivity main = startApp();
        SearchView search = searchView(main);
        search.setIconified(false);
        // requests run at once: the cursor is final after idle
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            search.setQuery("sum", false);   // the server would match three letters too
            idle();
            // Three letters ask for nothing, four return both matches, and going back to three
            // clears them.
            assertEquals(0, suggestions(main));
            search.setQuery("summ", false);
            idle();
            assertEquals(2, suggestions(main));
            search.setQuery("sum", false);
            idle();
            assertEquals(0, suggestions(main));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }

        // A query that matches nothing ends with the loader hidden and the empty layout shown.
        submit(main, "zzzz");
        waitFor("search done", () -> screen(main).findViewById(R.id.loaderLayout).getVisibility() == GONE);
        assertEquals(VISIBLE, screen(main).findViewById(R.id.noResultLayout).getVisibility());

        // no item has all the words: the closest title comes back as a message row
        submit(main, "quiet lantern song xyz");
        // The message row holds only the title; tapping it searches for that title.
        View message = row(main, "Quiet River Song");
        assertEquals(asList("Quiet River Song"), texts(message));
        message.performClick();
        idle();
        assertEquals("Quiet River Song", title(main));
        row(main, "The Lanterns - 860K views");
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void pagingStopsAtEmptyPage() throws Exception {
        MainActivity main = startApp();
        submit(main, "ight");   // 3 matches, 2 a page
        waitFor("page 1", () -> list(main).getAdapter().getItemCount() == 4);   // ad, banner, 2 items
        RecyclerView rows = list(main);
        idle();
        assertEquals(4, rows.getAdapter().getItemCount());   // the end is not in view: no page 2 yet
        // the end comes into view and the list moves again before the posted page load runs: one load
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // The large scroll reaches the end and fires the listener, and the small scroll back
            // keeps the list moving before idle runs the posted load.
            rows.scrollBy(0, 10_000);
            rows.scrollBy(0, -1);
            idle();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Page 2 arrived in that single load.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals(0, ShadowToast.shownToastCount());   // page 3 not asked for yet
        rows.scrollToPosition(6);
        // The third page comes back empty, which ends paging with this toast.
        waitFor("all loaded", () -> toast().equals("All results are loaded"));
        int toasts = ShadowToast.shownToastCount();
        rows.scrollToPosition(0);
        idle();
        rows.scrollToPosition(6);
        idle();
        assertEquals(7, rows.getAdapter().getItemCount());   // no loading row: paging stopped
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void singleVsDoubleTap() throws Exception {
        MainActivity main = startApp();
        View row = row(main, "City Lights Dance Mix");
        row.performClick();
        idle();
        assertNull(playerIntent());   // waits for a possible second tap
        settle();
        Intent play = playerIntent();
        // A single tap enqueues the song and selects it at once, without a toast.
        assertTrue(play.getBooleanExtra(BackgroundPlayer.EXTRA_SELECT_ON_APPEND, false));
        assertEquals("City Lights Dance Mix", queue(play).getItem().getTitle());
        assertNull(ShadowToast.getLatestToast());

        // Two taps inside the delay count as a double tap: the item is queued without being
        // selected, and a toast confirms it.
        row.performClick();
        row.performClick();
        idle();
        Intent enqueue = playerIntent();
        assertFalse(enqueue.getBooleanExtra(BackgroundPlayer.EXTRA_SELECT_ON_APPEND, true));
        assertEquals("Added to queue", toast());
        settle();
        assertNull(playerIntent());   // no single tap follows
    }

    @Test
    public void externalPlayerMissingOrInstalled() throws Exception {
        Robolectric.buildContentProvider(MediaStoreHost.class).create("media");
        JsonObject player = server.catalog().getAsJsonObject("config").getAsJsonObject("configuration")
                .getAsJsonObject("external_player");
        // The external player is configured only for this start; finally restores the empty name
        // for the other tests.
        player.addProperty("package_name", "com.example.player");
        MainActivity main;
        try {
            main = startApp();
        } finally {
            player.addProperty("package_name", "");
        }
        String path = AppState.getInstance().musicDir + "own.mp3";
        add(AUDIO, "Own Song", path, 1, 1);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(main.findViewById(R.id.menu_list), "My music");
        View own = row(main, "Own Song");
        // The first tap on a local song prompts to install the player instead of playing.
        own.performClick();
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(asList("Player", "Play your music in the external player.", "No thanks", "Install"),
                texts(prompt.getWindow().getDecorView()));
        assertNull(playerIntent());
        prompt.findViewById(R.id.btnConfirm).performClick();
        // Install opens the store page for the configured package.
        assertEquals("market://details?id=com.example.player", started(main, Intent.ACTION_VIEW).getDataString());

        shadowOf(main.getApplication()).checkActivities(true);   // the host: no app takes the hand-off
        // Second tap: there is no new prompt, and with nothing to take the hand-off the song plays
        // in the app.
        own.performClick();
        settle();
        assertEquals(prompt, ShadowDialog.getLatestDialog());   // prompted once only
        assertEquals("Own Song", queue(playerIntent()).getItem().getTitle());   // played in the app instead

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.player";
        // Once the package is installed and activity checks are off, the song goes to it with
        // ACTION_SEND, carrying its path and title as extras.
        shadowOf(main.getPackageManager()).installPackage(installed);
        shadowOf(main.getApplication()).checkActivities(false);
        own.performClick();
        settle();
        Intent handed = started(main, Intent.ACTION_SEND);
        assertEquals("com.example.player", handed.getPackage());
        assertEquals(path, handed.getStringExtra("data"));
        assertEquals("Own Song", handed.getStringExtra("title"));
    }
}
