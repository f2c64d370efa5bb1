/*
 * Robolectric tests that drive the app's main screen to start, fail, cancel and remove downloads,
 * then check the downloads drawer, the progress strip, the finished notices and the files written
 * to the music and video folders. Each test first calls start, which clears leftover downloads,
 * optionally grants write permission and opens the drawer. Helpers then find result rows by title,
 * tap their buttons or popup menus, and poll with waitFor until a finished count or a failure
 * status appears. Tests that edit the shared server catalog restore it in a finally block so later
 * tests see the original items and config.
 */
package com.evnelia.sharer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.sharer.adapters.DownloadAdapter;
import com.evnelia.sharer.download.DownloadManager;
import com.evnelia.sharer.download.DownloadTask;
import com.evnelia.sharer.download.rx.MediaResolver;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.logging.HttpLoggingInterceptor;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The Config installs ScanShadow for every test here, so a download's scanning step ends without a
 * real media scanner; startApp, server, texts, waitFor and idle come from AppTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJobsTest.ScanShadow.class)
public class DownloadJobsTest extends AppTest {

    /** The host's media scanner: completes the scan of each file at once. */
    @Implements(MediaScannerConnection.class)
    public static class ScanShadow {
        /**
         * Replaces the platform's scanFile: it calls the callback at once, on the caller's thread,
         * for each path in order with a file Uri, ignores mimeTypes, and so needs a non-null
         * callback.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }

    /**
     * Cancels any leftover drawer tasks before anything else, iterating over a copy so the loop
     * does not depend on whether cancel changes the adapter's list; then optionally grants
     * permission and waits for the catalog rows to load.
     */
    private static MainActivity start(boolean grant) throws Exception {
        MainActivity main = startApp();
        // as in a new process: no downloads left over from an earlier test of this class
        RecyclerView list = main.findViewById(R.id.download_list);
        for (DownloadTask t : new ArrayList<>(((DownloadAdapter) list.getAdapter()).items)) DownloadManager.cancel(t.getId());
        if (grant) shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // No row lookup can succeed before the results list is filled, so every test waits here
        // for a known title.
        waitFor("list rows", () -> texts(rows).contains("Quiet River Song"));
        // the toolbar's download action opens the downloads drawer
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_download, 0);
        // Idling lets the drawer finish opening, so drawer rows can be read right after start
        // returns.
        idle();
        return main;
    }

    /** The result row with that title, scrolled into view. */
    private static View row(MainActivity main, String title) {
        // A RecyclerView only has children for laid-out items, so it scrolls to each position in
        // turn and scans the current children, finding titles below the first screen; an
        // AssertionError naming the title ends the test if none match.
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            rows.scrollToPosition(p);
            idle();
            for (int i = 0; i < rows.getChildCount(); i++)
                if (texts(rows.getChildAt(i)).contains(title)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Clicks the row's handle, takes the newest popup from ShadowPopupMenu and performs every item
     * whose title equals entry; if nothing matches, nothing happens and the test fails later on
     * its own assertions.
     */
    private static void tapMenu(MainActivity main, String title, String entry) {
        row(main, title).findViewById(R.id.itemHandle).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals(entry))
                menu.getMenu().performIdentifierAction(menu.getMenu().getItem(i).getItemId(), 0);
    }

    /** The newest download of that title, as the drawer's adapter holds it. */
    private static DownloadTask task(MainActivity main, String title) {
        // Returns the first match in adapter order, which is newest first (the later click sits at
        // position 0 in the drawer test), or null when no task has that key, as tests expect after
        // a cancel or while permission is pending.
        RecyclerView list = main.findViewById(R.id.download_list);
        for (DownloadTask t : ((DownloadAdapter) list.getAdapter()).items)
            if (t.ringtone.getKey().equals(title)) return t;
        return null;
    }

    /** The drawer row of the newest download of that title. */
    private static View drawerRow(MainActivity main, String title) {
        // Only the currently laid-out children are searched, with no scrolling, so a row off
        // screen or removed yields null.
        RecyclerView list = main.findViewById(R.id.download_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        return null;
    }

    /** Waits until the screen has handled that many finished downloads (it counts them for the rating ask). */
    private static void waitFinished(MainActivity main, int count) throws InterruptedException {
        // Polls the screen's private "downloads" preference, which the screen raises per finished
        // download, so the counts passed are cumulative within a test (1, then 2); the idle
        // afterwards runs UI updates posted after the finish.
        waitFor(count + " finished", () -> main.getPreferences(Context.MODE_PRIVATE).getInt("downloads", 0) == count);
        idle();
    }

    /** Waits until the download ends with that status, its row shows the error and nothing spins. */
    private static void waitFailed(MainActivity main, String title, int status) throws InterruptedException {
        // All three must hold together: the task's status, the row's "Error" text and the hidden
        // progress strip, so a status set before the UI catches up does not end the wait early.
        waitFor(title + " " + status, () -> task(main, title).status == status && texts(drawerRow(main, title)).contains("Error")
                && !main.findViewById(R.id.layout_download).isShown());
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<String> strip(MainActivity main) {
        return texts(main.findViewById(R.id.layout_download));
    }

    /**
     * Clicking a drawer row shows a DialogFragment tagged DOWNLOAD_ITEM_MENU; its texts come back
     * as the title followed by the single action offered, and the row must be laid out or this
     * throws.
     */
    private static List<String> rowMenu(MainActivity main, String title) {
        drawerRow(main, title).performClick();
        idle();
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DOWNLOAD_ITEM_MENU");
        return texts(menu.getDialog().getWindow().getDecorView());
    }

    /**
     * Must follow rowMenu so the dialog exists; the idle lets the chosen action's effect reach the
     * drawer before the caller asserts.
     */
    private static void tapRowMenu(MainActivity main, int id) {
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DOWNLOAD_ITEM_MENU");
        menu.getDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void mp3FromRowButtonIsFetchedTaggedAndListed() throws Exception {
        MainActivity main = start(true);
        // The row's music button starts an MP3 download.
        row(main, "Morning Light Over the Harbor").findViewById(R.id.btn_music).performClick();
        waitFinished(main, 1);

        View done = drawerRow(main, "Morning Light Over the Harbor");
        // Row texts come in the order type, title, status; a finished row shows the icon in place
        // of the progress bar and the strip is hidden.
        assertEquals(Arrays.asList("MP3", "Morning Light Over the Harbor", "Completed"), texts(done));
        assertTrue(visible(done, R.id.icon));
        assertFalse(visible(done, R.id.progress));
        assertFalse(main.findViewById(R.id.layout_download).isShown());
        assertEquals(Arrays.asList("MP3 downloaded: Morning Light Over the Harbor"),
                texts(main.findViewById(R.id.layoutNotification)));

        // The file is named after the title with ".mp3" in the music folder, and the task records
        // that same File.
        File file = new File(AppState.getInstance().musicDir, "Morning Light Over the Harbor.mp3");
        assertEquals(file, task(main, "Morning Light Over the Harbor").file);
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("Morning Light Over the Harbor", tag.getFirst(FieldKey.TITLE));   // kept from the server's tag
        // Album, artist and cover art are written into the fetched file's tag.
        assertEquals("mLq4Tz81aB", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Harbor Lane", tag.getFirst(FieldKey.ARTIST));
        assertTrue(tag.getFirstArtwork().getBinaryData().length > 0);
        // the file fetch asks for a logging client, the app's other requests for one without
        assertTrue(MediaResolver.createHttpClient(true).interceptors().stream().anyMatch(HttpLoggingInterceptor.class::isInstance));
        assertFalse(MediaResolver.createHttpClient(false).interceptors().stream().anyMatch(HttpLoggingInterceptor.class::isInstance));

        // an item that prefers sound is fetched from its sound URL, no extractor asked
        row(main, "Harbor Lane Live Session").findViewById(R.id.btn_music).performClick();
        // The second finished download brings the screen's count to 2.
        waitFinished(main, 2);
        assertEquals("Completed", texts(drawerRow(main, "Harbor Lane Live Session")).get(2));
        assertEquals("Harbor Lane", AudioFileIO.read(new File(AppState.getInstance().musicDir,
                "Harbor Lane Live Session.mp3")).getTag().getFirst(FieldKey.ARTIST));
    }

    @Test
    public void mp4FromRowMenuIsFetchedUntaggedIntoVideoFolder() throws Exception {
        MainActivity main = start(true);
        // The popup entry starts an MP4 download of that row; the idle lets the first status reach
        // the drawer.
        tapMenu(main, "Quiet River Song", "Download MP4");
        idle();
        // the "record" extractor comes first for MP4 and waits for the conversion
        assertEquals(Arrays.asList("MP4", "Quiet River Song", "Waiting"), texts(drawerRow(main, "Quiet River Song")));
        assertTrue(visible(drawerRow(main, "Quiet River Song"), R.id.progress));
        // With one download running the strip shows its type and title, with no percentage.
        assertEquals(Arrays.asList("Downloading MP4: Quiet River Song"), strip(main));

        waitFinished(main, 1);
        assertEquals("Completed", texts(drawerRow(main, "Quiet River Song")).get(2));
        assertEquals(Arrays.asList("MP4 downloaded: Quiet River Song"), texts(main.findViewById(R.id.layoutNotification)));
        byte[] bytes = Files.readAllBytes(new File(AppState.getInstance().videoDir, "Quiet River Song.mp4").toPath());
        // Bytes 4 to 7 of an MP4 file hold the "ftyp" box type, so this shows the content is an
        // MP4 container, not just a file named so.
        assertEquals("ftyp", new String(bytes, 4, 4, "US-ASCII"));
        // An MP4 download writes nothing to the music folder.
        assertFalse(new File(AppState.getInstance().musicDir, "Quiet River Song.mp3").exists());
    }

    @Test
    public void drawerShowsOneFinishedNoticeAtATimeAndRowActions() throws Exception {
        MainActivity main = start(true);
        View light = row(main, "Morning Light Over the Harbor");
        View river = row(main, "Quiet River Song");
        // Both clicks happen before any idle, so the strip already counts both downloads when read
        // on the next line.
        light.findViewById(R.id.btn_music).performClick();
        river.findViewById(R.id.btn_music).performClick();
        assertTrue(strip(main).toString(), strip(main).contains("2 downloads running"));
        idle();
        RecyclerView list = main.findViewById(R.id.download_list);
        // The drawer lists newest first: the second click's title is at position 0.
        assertEquals("Quiet River Song", texts(list.getChildAt(0)).get(1));
        assertEquals("Morning Light Over the Harbor", texts(list.getChildAt(1)).get(1));

        // the finished notices, as time passes: each is shown alone, then slides out before the next
        List<String> seen = new ArrayList<>(Arrays.asList("[]"));
        waitFor("two notices", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String now = texts(main.findViewById(R.id.layoutNotification)).toString();
            if (!seen.get(seen.size() - 1).equals(now)) seen.add(now);
            return seen.size() >= 4;
        });
        String first = "[MP3 downloaded: Quiet River Song]";
        String second = "[MP3 downloaded: Morning Light Over the Harbor]";
        // Which download finishes first is not fixed, so either order is accepted as long as the
        // two notices alternate with an empty state.
        assertEquals(seen.get(1).equals(first) ? Arrays.asList("[]", first, "[]", second)
                : Arrays.asList("[]", second, "[]", first), seen);

        // A finished row's menu offers only removal from the list.
        assertEquals(Arrays.asList("Quiet River Song", "Remove from list"), rowMenu(main, "Quiet River Song"));
    }

    @Test
    public void failedResolveIsMinusTwoAndFailedFetchMinusOneWithoutSpinning() throws Exception {
        MainActivity main = start(true);
        JsonArray items = server.catalog().getAsJsonArray("items");
        // After remove(1) the later items shift down by one, so the following remove(2) takes the
        // item that was at index 3; both are appended back at the end in the finally, not at their
        // old positions.
        JsonElement river = items.remove(1);
        JsonElement sound = items.remove(2);
        try {
            // no extractor knows the id any more: -2
            row(main, "Quiet River Song").findViewById(R.id.btn_music).performClick();
            // With no extractor able to resolve the id, the task ends with status -2.
            waitFailed(main, "Quiet River Song", -2);
            // the sound URL answers 404: the fetch fails, -1
            row(main, "Harbor Lane Live Session").findViewById(R.id.btn_music).performClick();
            // A resolved sound URL that cannot be fetched ends the task with status -1 instead.
            waitFailed(main, "Harbor Lane Live Session", -1);
        } finally {
            items.add(river);
            items.add(sound);
        }
        for (String title : Arrays.asList("Quiet River Song", "Harbor Lane Live Session")) {
            assertEquals(Arrays.asList("MP3", title, "Error"), texts(drawerRow(main, title)));
            assertTrue(visible(drawerRow(main, title), R.id.icon));
            assertFalse(visible(drawerRow(main, title), R.id.progress));
        }
        // A failed fetch leaves no file behind.
        assertFalse(new File(AppState.getInstance().musicDir, "Harbor Lane Live Session.mp3").exists());
    }

    @Test
    public void webExtractorThatCannotLoadItsPageFailsTheDownload() throws Exception {
        // A deep copy of the whole config is kept so the edited object can be swapped back
        // wholesale in the finally.
        JsonObject saved = server.catalog().getAsJsonObject("config").deepCopy();
        // The mp3 extractor list becomes a single web extractor with no page URL.
        server.catalog().getAsJsonObject("config").getAsJsonObject("extractors").add("mp3", new JsonParser().parse("[{type:web}]"));
        try {
            // The screen is started inside the try, so the config is restored even if start fails.
            MainActivity main = start(true);
            row(main, "Quiet River Song").findViewById(R.id.btn_music).performClick();
            waitFailed(main, "Quiet River Song", -2);   // no page to load: the error ends the resolve
        } finally {
            server.catalog().add("config", saved);
        }
    }

    @Test
    public void withoutPermissionTheTaskWaitsDenialToastsGrantStarts() throws Exception {
        MainActivity main = start(false);
        row(main, "Quiet River Song").findViewById(R.id.btn_music).performClick();
        idle();
        // Without permission the task is parked in pendingDownload and kept out of the drawer
        // while the screen asks for storage permission with request code 1.
        DownloadTask waiting = AppState.getInstance().pendingDownload;
        assertEquals("Quiet River Song", waiting.ringtone.getKey());
        assertNull(task(main, "Quiet River Song"));
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

        // the host answers the request: denied, then granted
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed to download", ShadowToast.getTextOfLatestToast());
        assertSame(waiting, AppState.getInstance().pendingDownload);
        assertNull(task(main, "Quiet River Song"));

        // The permission is granted on the shadow application before the grant result is
        // delivered.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(AppState.getInstance().pendingDownload);
        waitFinished(main, 1);
        // The pending task object itself moves into the drawer, and pendingDownload is cleared.
        assertSame(waiting, task(main, "Quiet River Song"));
        assertTrue(new File(AppState.getInstance().musicDir, "Quiet River Song.mp3").exists());
    }

    @Test
    public void rowMenuCancelsRunningDownloadAndRemovesFinishedOne() throws Exception {
        MainActivity main = start(true);
        // The video button starts an MP4 download that is cancelled while still running.
        row(main, "City Lights Dance Mix").findViewById(R.id.btn_video).performClick();
        idle();
        DownloadTask running = task(main, "City Lights Dance Mix");
        assertEquals(Arrays.asList("City Lights Dance Mix", "Cancel download"), rowMenu(main, "City Lights Dance Mix"));
        // Cancel removes the row and the task at once and hides the strip.
        tapRowMenu(main, R.id.download_menu_cancel);
        assertNull(drawerRow(main, "City Lights Dance Mix"));
        assertNull(task(main, "City Lights Dance Mix"));
        assertFalse(main.findViewById(R.id.layout_download).isShown());

        // at most the step in progress ends: an MP4 started later on the same path gets done first
        row(main, "Morning Light Over the Harbor").findViewById(R.id.btn_video).performClick();
        waitFinished(main, 1);
        // By the mapping in the status test these are Waiting, Converting or Error, so the
        // cancelled task may stop mid-step.
        assertTrue(running.status == 0 || running.status == 3 || running.status == -1);
        // Only the later MP4 is in the video folder, so the cancelled download left no file there.
        assertArrayEquals(new String[]{"Morning Light Over the Harbor.mp4"}, new File(AppState.getInstance().videoDir).list());

        assertEquals(Arrays.asList("Morning Light Over the Harbor", "Remove from list"),
                rowMenu(main, "Morning Light Over the Harbor"));
        // Remove drops a finished row and its task from the drawer.
        tapRowMenu(main, R.id.download_menu_remove);
        assertNull(drawerRow(main, "Morning Light Over the Harbor"));
        assertNull(task(main, "Morning Light Over the Harbor"));
    }

    @Test
    public void statusCodesMapToRowTextsAndTheStripAveragesRunningOnes() throws Exception {
        MainActivity main = start(true);
        // Each pair is status, progress; shown holds the expected status text per pair. Status 0
        // adds " - %progress" only above zero, 2 and 6 never show a percentage, 4 and the unknown
        // 9 read as Waiting, and -2 and -1 both read Error.
        int[][] cases = {{-2, 0}, {-1, 0}, {0, 0}, {0, 30}, {1, 40}, {2, 0}, {3, 55}, {4, 100}, {5, 12}, {6, 100},
                {7, 100}, {9, 5}};
        String[] shown = {"Error", "Error", "Waiting", "Waiting - %30", "In queue - %40", "Preparing",
                "Converting - %55", "Waiting", "Downloading - %12", "Scanning", "Completed", "Waiting - %5"};
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        for (int[] c : cases) {
            DownloadTask t = new DownloadTask(new MediaInfo(StreamType.AUDIO_STREAM, "id", "Song " + c[0]));
            t.status = c[0];
            t.progress = c[1];
            tasks.add(t);
        }
        // The list is fed to the screen directly, without real downloads, so any status value can
        // be tested.
        main.onListUpdate(tasks);
        RecyclerView list = main.findViewById(R.id.download_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < cases.length; i++) {
            // A fresh holder is created and bound per index, rather than reading laid-out
            // children, so all twelve rows are checked whatever the screen height.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(shown[i], texts(holder.itemView).get(2));
            // Only -2, -1 and 7 show the end icon; every other status, including 9, shows the
            // progress bar.
            boolean ended = cases[i][0] == -2 || cases[i][0] == -1 || cases[i][0] == 7;
            assertEquals(ended, visible(holder.itemView, R.id.icon));
            assertEquals(!ended, visible(holder.itemView, R.id.progress));
        }
        // eight running (0..6): (0+30+40+0+55+100+12+100) / 8 = 42
        assertEquals(Arrays.asList("%42", "8 downloads running"), strip(main));

        DownloadTask video = new DownloadTask(new MediaInfo(StreamType.VIDEO_STREAM, "id", "Clip"));
        main.onListUpdate(new ArrayList<>(Arrays.asList(video, tasks.get(0))));
        // An errored task is not counted as running, so one running video gives the
        // single-download strip text.
        assertEquals(Arrays.asList("Downloading MP4: Clip"), strip(main));
        video.status = 7;
        main.onListUpdate(new ArrayList<>(Arrays.asList(video)));
        // Once the only task is Completed, the strip is hidden.
        assertFalse(main.findViewById(R.id.layout_download).isShown());
    }

    @Test
    public void extractorsAreTriedInTurnUntilOneYieldsAndTitleIsCleaned() throws Exception {
        JsonObject saved = server.catalog().getAsJsonObject("config").deepCopy();
        // The first catalog item is renamed for this test and given back its title in the finally.
        JsonObject item = server.catalog().getAsJsonArray("items").get(0).getAsJsonObject();
        // a web page that never answers (times out), an api that answers 404, then "record"
        server.catalog().getAsJsonObject("config").getAsJsonObject("extractors").add("mp3", new JsonParser().parse(
                "[{type:web,url:'https://backend.example/page/%s',timeout:2000},{type:api},{type:record}]"));
        // The api extractor's audio base is pointed at a path that answers 404, so the second
        // extractor also fails.
        server.catalog().getAsJsonObject("config").getAsJsonObject("api").addProperty("audio", "https://backend.example/gone/");
        item.addProperty("title", "AC/DC Live 2!");
        try {
            MainActivity main = start(true);
            row(main, "AC/DC Live 2!").findViewById(R.id.btn_music).performClick();
            // Each poll advances the main looper by 100 ms, so delays scheduled on it can run out
            // while the first extractor times out.
            waitFor("fallback to record", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return main.getPreferences(Context.MODE_PRIVATE).getInt("downloads", 0) == 1;
            });
            // trailing non-letters and slashes are dropped from the file name
            File file = new File(AppState.getInstance().musicDir, "ACDC Live.mp3");
            // Worked example: "AC/DC Live 2!" loses its slash to "ACDC Live 2!", then the trailing
            // " 2!" to give "ACDC Live", and the task's file carries that name.
            assertEquals(file, task(main, "AC/DC Live 2!").file);
            // The record extractor's file is still tagged after two failed extractors.
            assertNotNull(AudioFileIO.read(file).getTag());
        } finally {
            server.catalog().add("config", saved);
            item.addProperty("title", "Morning Light Over the Harbor");
        }
    }
}
