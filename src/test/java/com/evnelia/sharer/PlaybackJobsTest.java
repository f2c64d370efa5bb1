/*
 * Drives the app through Robolectric from the entry screen, taps or long-presses list rows, and
 * checks what follows in the bottom sheet, the BackgroundPlayer service, its play queue and the
 * media session. Robolectric records started services but never runs them, so every UI action that
 * starts playback must be followed by host(), which builds or reuses the service, delivers the
 * start command and returns its binder. SessionHost keeps the session's callback and queue in
 * static fields, so tests can read the published queue and send commands without the platform.
 * Media feeds twelve tracks to the local-files tests. The last two tests check PlayQueue and
 * TimeFormat directly, with no UI.
 */
package com.evnelia.sharer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.BackgroundPlayer;
import com.evnelia.sharer.player.MainActivity;
import com.evnelia.sharer.player.queue.PlayQueue;
import com.evnelia.sharer.util.TimeFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The background player, its sheet, the queue list and the media session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackJobsTest.SessionHost.class, qualifiers = "w411dp-h640dp")
public class PlaybackJobsTest extends AppTest {

    /** The host's media session service: keeps the session's queue and sends it commands. */
    @Implements(MediaSession.class)
    public static class SessionHost extends ShadowMediaSession {
        /**
         * Replaced each time the service registers a callback; the session test calls its methods
         * directly and then idles the main looper.
         */
        static MediaSession.Callback commands;
        /**
         * The last list the service published; the window test reads its size and its first and
         * last queue ids.
         */
        static List<MediaSession.QueueItem> queue;

        /**
         * The handler is ignored, so commands run on the test thread when called rather than being
         * posted.
         */
        @Implementation protected void setCallback(MediaSession.Callback callback, Handler handler) { commands = callback; }
        @Implementation protected void setQueue(List<MediaSession.QueueItem> items) { queue = items; }
    }

    /** The host's MediaStore: twelve music files on the phone. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Rows are positional, so the app's projection must have exactly nine columns in this
         * order; MatrixCursor rejects a row whose length differs from its column count. For i = 1
         * the row holds "Track 01" and "/sdcard/Music/track-1.mp3".
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any path without "audio/media" never enters the loop and gets an empty cursor with
            // the requested columns.
            for (int i = 1; uri.getPath().contains("audio/media") && i <= 12; i++)
                cursor.addRow(new Object[]{i, String.format("Track %02d", i), "Local Artist", "Album", 200000, i, 1, 1,
                        "/sdcard/Music/track-" + i + ".mp3"});
            return cursor;
        }
        /**
         * Read-only: these writes are never expected and only return null or zero.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Titles the first result list shows; start() waits until FIRST is on screen.
     */
    private static final String FIRST = "Morning Light Over the Harbor", SECOND = "Quiet River Song";

    /**
     * Null until host() first builds it, and reset when the service stopped itself, so the next
     * play builds a new one.
     */
    private ServiceController<BackgroundPlayer> service;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * The result list; looked up again after switching to local music, since the view holding this
     * id can change.
     */
    private RecyclerView rows;

    /** Leaving the app: the service does not outlive the test either. */
    @After
    public void stopService() {
        // Destroyed only if a test built it; idle() then runs whatever teardown posted.
        if (service != null) service.destroy();
        idle();
    }

    /**
     * Launches through EntryActivity with startMain from AppTest, so the test sees the same entry
     * path the app uses.
     */
    private void start() throws InterruptedException {
        screen = startMain(new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class));
        main = screen.get();
        rows = main.findViewById(R.id.recyclerView);
        waitFor("list rows", () -> texts(rows).contains(FIRST));
    }

    /**
     * The permission is granted and the provider registered before start(), because the activity
     * reads the music list once it opens. "media" is the authority the platform MediaStore answers
     * to, so Media stands in for it.
     */
    private void startWithLocalFiles() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");
        start();
        // Picks the all-music entry in the side list, which swaps the results for the twelve Media
        // rows.
        click(row(main.findViewById(R.id.menu_list), main.getString(R.string.musics_all)));
        rows = main.findViewById(R.id.recyclerView);
        waitFor("local rows", () -> texts(rows).contains("Track 01"));
    }

    /** The host runs the started service and connects binds to it. */
    private BackgroundPlayer.PlayerBinder host() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Takes starts in order and skips the action-less ones; assertNotNull fails the test if
        // the UI never started the service.
        do { // binds are recorded as starts too
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (started.getAction() == null);
        // A service that called stopSelf is still held by its controller, so it is destroyed and
        // rebuilt here; the close test relies on this when it plays again.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy(); // Android destroys a stopped, unbound service
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(BackgroundPlayer.class, started).create();
            // Registers the binder so the activity's bindService reaches this instance; done once
            // per built service.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, BackgroundPlayer.class), service.get().onBind(started));
        }
        // Delivers the start intent with flags 0 and start id 1; idle() then lets the service's
        // work and the activity's connection callbacks run before the binder is used.
        service.withIntent(started).startCommand(0, 1);
        idle();
        return (BackgroundPlayer.PlayerBinder) service.get().onBind(started);
    }

    /** A single tap plays once the double-tap timeout has passed. */
    private BackgroundPlayer.PlayerBinder tapRow(String title) {
        // The 400 ms clock advance lets the delayed single-tap action fire; the double-tap test
        // clicks twice before advancing.
        click(row(rows, title));
        idleFor(400);
        return host();
    }

    /**
     * The long press opens a popup menu; choosing the entry starts the service, so host() must
     * follow.
     */
    private BackgroundPlayer.PlayerBinder rowMenu(String title, int entry) {
        row(rows, title).performLongClick();
        idle();
        menu(main.getString(entry));
        return host();
    }

    /**
     * Searches only attached children, so the row must be on screen; a miss fails with the texts
     * that are visible.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        throw new AssertionError(title + " not in " + texts(list));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Triggers every item whose title matches; a title that matches none does nothing, and the
     * later assertions catch it.
     */
    private static void menu(String title) {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        idle();
    }

    /**
     * Down time and event time are the same instant; metaState is 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Lets go of the seek bar just before the end, and lets the track end. */
    private void seekToEnd() {
        SeekBar bar = main.findViewById(R.id.seek_bar);
        // Two pixels inside the right end of the track area, so the release lands just short of
        // the maximum; the 2000 ms that follow let the rest play out and the end be handled.
        float x = bar.getWidth() - bar.getPaddingRight() - 2, y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
        idleFor(2000);
    }

    /**
     * Ten moves spaced 16 ms apart on the looper clock, so the list's touch handling sees a
     * gradual gesture; step i = 5 is the halfway point.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            idleFor(16);
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** The host draws a frame (ItemTouchHelper drops ended animations while drawing). */
    private static void frame(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares by the resource id the Robolectric shadow recorded for the drawable, not by
        // pixels.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void waitPlaying(BackgroundPlayer.PlayerBinder player) throws InterruptedException {
        // Both the player and the sheet must agree: the player state and the status line hidden.
        waitFor("playing", () -> player.getPlayer().getPlaybackState() == 3
                && view(R.id.status).getVisibility() == View.INVISIBLE);
    }

    /**
     * Covers only the items size() reports, so pages not yet fetched are absent: 10 of 25 in the
     * queue test until fetchUntil.
     */
    private static List<String> titles(PlayQueue queue) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < queue.size(); i++) out.add(queue.getItem(i).getTitle());
        return out;
    }

    @Test
    public void tapOnResultRowPlaysInTheSheet() throws Exception {
        start();
        View sheet = view(R.id.bottom_sheet);
        // Hidden until something plays.
        assertEquals(View.GONE, sheet.getVisibility());

        BackgroundPlayer.PlayerBinder player = tapRow(FIRST);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(FIRST, text(R.id.song_name));
        // The artist comes from the result row's data, not the resolved stream.
        assertEquals("Harbor Lane", text(R.id.artist_name));
        // While the stream resolves: its state, and progress bars for play/pause.
        assertEquals(View.VISIBLE, view(R.id.status).getVisibility());
        assertFalse(text(R.id.status).isEmpty());
        assertEquals(View.VISIBLE, view(R.id.control_progress_bar).getVisibility());
        // The play/pause button is hidden while the progress bar takes its place.
        assertEquals(View.INVISIBLE, view(R.id.control_play_pause).getVisibility());

        waitPlaying(player);
        assertEquals(View.VISIBLE, view(R.id.control_play_pause).getVisibility());
        // The second play/pause button shows pause once playing.
        assertEquals(R.drawable.ic_pause_white, icon(R.id.control_play_pause2));
        // 250 seconds: 4 × 60 + 10.
        assertEquals("4:10", text(R.id.end_time));
        waitFor("artwork", () -> ((ImageView) view(R.id.image)).getDrawable() instanceof BitmapDrawable);

        SeekBar bar = main.findViewById(R.id.seek_bar);
        int before = bar.getProgress();
        idleFor(3500); // the sheet's times move each second
        // After 3500 ms, progress gained at least 3000 and stays at or below 3500, so progress
        // counts milliseconds from a start of at most 500; current time shows whole seconds, 0:03.
        assertTrue(bar.getProgress() >= before + 3000 && bar.getProgress() <= 3500);
        assertEquals("0:03", text(R.id.current_time));
    }

    @Test
    public void doubleTapEnqueuesAndPlayAllAppendAllQueueTheList() throws Exception {
        start();
        BackgroundPlayer.PlayerBinder player = tapRow(FIRST);
        View second = row(rows, SECOND);
        // Two clicks with no idle between them count as a double tap: SECOND is enqueued and FIRST
        // keeps playing.
        second.performClick();
        second.performClick();
        idleFor(400);
        // Enqueueing goes through a service start too, so host() must deliver it.
        host();
        assertEquals(main.getString(R.string.added_to_queue), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(FIRST, SECOND), titles(player.getPlayQueue()));
        assertEquals(FIRST, text(R.id.song_name));
        RecyclerView queueList = main.findViewById(R.id.play_queue);
        assertTrue(texts(queueList).contains(SECOND));

        List<String> list = Arrays.asList(FIRST, SECOND, "City Lights Dance Mix", "Harbor Lane Live Session");
        // Play all replaces the queue with the whole result list in list order, four items, and
        // the sheet still shows FIRST.
        rowMenu(SECOND, R.string.play_all);
        assertEquals(list, titles(player.getPlayQueue()));
        assertEquals(FIRST, text(R.id.song_name));
        assertEquals(4, queueList.getAdapter().getItemCount());

        ShadowToast.reset();
        // Append all adds the four again, duplicates included: 4 + 4 = 8, and items 4 to 7 repeat
        // the list.
        rowMenu(FIRST, R.string.append_all);
        assertEquals(main.getString(R.string.added_to_queue), ShadowToast.getTextOfLatestToast());
        assertEquals(8, player.getPlayQueue().size());
        assertEquals(list, titles(player.getPlayQueue()).subList(4, 8));
        assertEquals(FIRST, text(R.id.song_name));
    }

    @Test
    public void controlsDriveThePlayer() throws Exception {
        start();
        BackgroundPlayer.PlayerBinder player = rowMenu(FIRST, R.string.play_all);
        waitPlaying(player);

        // Either play/pause button controls the same player: this one pauses, the second resumes.
        click(view(R.id.control_play_pause));
        assertFalse(player.getPlayer().getPlayWhenReady());
        assertEquals(R.drawable.ic_play_arrow_white, icon(R.id.control_play_pause));
        long paused = player.getPlayer().getCurrentPosition();
        idleFor(2000);
        // The position stands still while paused, even after 2000 ms of clock.
        assertEquals(paused, player.getPlayer().getCurrentPosition());
        click(view(R.id.control_play_pause2));
        assertTrue(player.getPlayer().getPlayWhenReady());
        assertEquals(R.drawable.ic_pause_white, icon(R.id.control_play_pause));

        // Forward and backward step the queue index: 0 to 1 and back to 0.
        click(view(R.id.control_forward));
        assertEquals(SECOND, text(R.id.song_name));
        assertEquals(1, player.getPlayQueue().getIndex());
        waitPlaying(player);
        click(view(R.id.control_backward));
        assertEquals(FIRST, text(R.id.song_name));
        assertEquals(0, player.getPlayQueue().getIndex());

        // A drag shows its time; the player seeks on release.
        SeekBar bar = main.findViewById(R.id.seek_bar);
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
        // A move alone does not seek: the position stays under ten seconds while the sheet shows
        // the dragged time.
        assertTrue(player.getPlayer().getCurrentPosition() < 10_000);
        assertEquals(View.VISIBLE, view(R.id.seek_display).getVisibility());
        assertEquals(text(R.id.seek_display), text(R.id.current_time));
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y);
        idle();
        // Releasing at half width seeks: about half of FIRST's 250 seconds, near 125 seconds, so
        // well above 100 seconds.
        assertTrue(player.getPlayer().getCurrentPosition() > 100_000);
        assertEquals(View.GONE, view(R.id.seek_display).getVisibility());
    }

    @Test
    public void repeatCyclesOffOneAllAndShuffleDimsWhenOff() throws Exception {
        start();
        BackgroundPlayer.PlayerBinder player = rowMenu(FIRST, R.string.play_all);
        waitPlaying(player);
        assertEquals(R.drawable.exo_controls_repeat_off, icon(R.id.control_repeat));

        // Repeat cycles in three clicks: mode 1 with the repeat-one icon, mode 2 with repeat-all,
        // then back to 0 and off.
        click(view(R.id.control_repeat));
        assertEquals(1, player.getPlayer().getRepeatMode());
        assertEquals(R.drawable.exo_controls_repeat_one, icon(R.id.control_repeat));
        seekToEnd(); // one: the track starts again
        assertEquals(0, player.getPlayQueue().getIndex());
        // With repeat-one the ended track restarts at index 0, within five seconds of its start.
        assertTrue(player.getPlayer().getCurrentPosition() < 5000);

        click(view(R.id.control_repeat));
        assertEquals(2, player.getPlayer().getRepeatMode());
        assertEquals(R.drawable.exo_controls_repeat_all, icon(R.id.control_repeat));
        // With repeat-all, backward from index 0 wraps to index 3, the last of the four.
        click(view(R.id.control_backward)); // all: before the first comes the last
        assertEquals(3, player.getPlayQueue().getIndex());
        waitPlaying(player);
        seekToEnd(); // and after the last, the first
        assertEquals(0, player.getPlayQueue().getIndex());

        click(view(R.id.control_repeat));
        assertEquals(0, player.getPlayer().getRepeatMode());
        assertEquals(R.drawable.exo_controls_repeat_off, icon(R.id.control_repeat));

        click(view(R.id.control_shuffle));
        assertTrue(player.getPlayer().getShuffleModeEnabled());
        // 255 is full opacity for an ImageView; shuffle off dims the button to 77.
        assertEquals(255, ((ImageButton) view(R.id.control_shuffle)).getImageAlpha());
        click(view(R.id.control_shuffle));
        assertFalse(player.getPlayer().getShuffleModeEnabled());
        assertEquals(77, ((ImageButton) view(R.id.control_shuffle)).getImageAlpha());

        // Off: the last track ends the queue (128); play/pause replays from the first.
        for (int i = 0; i < 3; i++) click(view(R.id.control_forward));
        waitPlaying(player);
        seekToEnd();
        assertEquals(R.drawable.ic_replay_white, icon(R.id.control_play_pause));
        click(view(R.id.control_play_pause));
        assertEquals(0, player.getPlayQueue().getIndex());
        assertEquals(FIRST, text(R.id.song_name));
    }

    @Test
    public void stateCodesSwitchButtonsAndProgressBars() throws Exception {
        start();
        // Cases run in table order on the same views and nothing resets them in between.
        int[][] cases = { // code, icon, button visibility, progress bar visibility
                {124, R.drawable.ic_pause_white, View.VISIBLE, View.GONE},
                {125, R.drawable.ic_pause_white, View.INVISIBLE, View.VISIBLE},
                {126, R.drawable.ic_play_arrow_white, View.VISIBLE, View.GONE},
                {128, R.drawable.ic_replay_white, View.VISIBLE, View.GONE},
                {2, R.drawable.ic_replay_white, View.INVISIBLE, View.VISIBLE}};
        for (int[] c : cases) {
            // Calls the activity's state handler directly, with no service involved.
            main.onPlayerStateChanged(c[0], 0, false, null);
            for (int id : new int[]{R.id.control_play_pause, R.id.control_play_pause2}) {
                assertEquals(c[1], icon(id));
                assertEquals(c[2], view(id).getVisibility());
                // A button is clickable exactly when it is visible, so a hidden button cannot be
                // tapped through the progress bar.
                assertEquals(c[2] == View.VISIBLE, view(id).isClickable());
            }
            for (int id : new int[]{R.id.control_progress_bar, R.id.control_progress_bar2})
                assertEquals(c[3], view(id).getVisibility());
        }
    }

    @Test
    public void queueListSelectsMovesRemovesAndFetchesMore() throws Exception {
        startWithLocalFiles();
        BackgroundPlayer.PlayerBinder player = rowMenu("Track 01", R.string.play_all);
        // A local file plays from its path.
        assertEquals("/sdcard/Music/track-1.mp3",
                player.getPlayQueue().getItem().getMediaInfo().getAudioStreams().get(0).getUrl());
        waitPlaying(player);
        assertEquals("Local Artist", text(R.id.artist_name));
        // Only the first page of ten of the twelve tracks is loaded, so the queue is not complete.
        assertEquals(10, player.getPlayQueue().size());
        assertFalse(player.getPlayQueue().isComplete());

        click(view(R.id.small_part)); // opens the sheet
        idleFor(1000);
        RecyclerView queue = main.findViewById(R.id.play_queue);
        // Tapping a queue row makes it current: Track 03 is index 2.
        click(row(queue, "Track 03"));
        assertEquals(2, player.getPlayQueue().getIndex());
        assertEquals("Track 03", text(R.id.song_name));

        // Drag Track 01 by its handle below Track 02; Track 03 stays current.
        View handle = queue.getChildAt(0).findViewById(R.id.queue_item_handle);
        int height = queue.getChildAt(0).getHeight();
        float x = handle.getLeft() + handle.getWidth() / 2f, y = queue.getChildAt(0).getTop() + height / 2f;
        // Starts at the first row's centre on its handle and moves down 1.2 row heights, past the
        // second row's centre, so the two swap; the current item's index stays 2.
        drag(queue, x, y, x, y + height * 1.2f);
        idleFor(1000);
        frame(queue);
        assertEquals(Arrays.asList("Track 02", "Track 01", "Track 03"), titles(player.getPlayQueue()).subList(0, 3));
        assertEquals(2, player.getPlayQueue().getIndex());

        float rowY = row(queue, "Track 01").getTop() + height / 2f;
        // A horizontal drag over 80% of the width swipes Track 01 away; it was before the current
        // item, so the index drops from 2 to 1.
        drag(queue, 50, rowY, 50 + queue.getWidth() * 0.8f, rowY);
        idleFor(2000);
        assertEquals(Arrays.asList("Track 02", "Track 03", "Track 04"), titles(player.getPlayQueue()).subList(0, 3));
        assertEquals(1, player.getPlayQueue().getIndex());
        assertEquals("Track 03", text(R.id.song_name));

        row(queue, "Track 02").performLongClick();
        idle();
        menu(main.getString(R.string.remove));
        assertEquals("Track 03", player.getPlayQueue().getItem(0).getTitle());
        assertEquals(0, player.getPlayQueue().getIndex());
        // Ten minus the swiped and the removed row leaves 8, and Track 03 is now first and
        // current.
        assertEquals(8, player.getPlayQueue().size());

        // Scrolling to the end makes the queue fetch the last two tracks: 12 − 2 removed = 10, and
        // the queue is complete.
        queue.scrollBy(0, 100_000); // at the end the rest comes in
        idle();
        assertEquals(10, player.getPlayQueue().size());
        assertTrue(player.getPlayQueue().isComplete());
        assertEquals(10, queue.getAdapter().getItemCount());
    }

    @Test
    public void closeStopsThePlayerAndANewPlayBindsAgain() throws Exception {
        start();
        View sheet = view(R.id.bottom_sheet);
        BackgroundPlayer.PlayerBinder player = tapRow(FIRST);
        waitPlaying(player);

        // Close hides the sheet, stops the service, clears the queue and unbinds the activity.
        click(view(R.id.control_close));
        assertEquals(View.GONE, sheet.getVisibility());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(player.getPlayQueue());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        // The new tap goes through host(), which sees the stopped service, destroys it and builds
        // a new one.
        BackgroundPlayer.PlayerBinder again = tapRow(SECOND);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(SECOND, text(R.id.song_name));
        waitPlaying(again);
        assertEquals(R.drawable.ic_pause_white, icon(R.id.control_play_pause));
    }

    @Test
    public void mediaSessionQueueWindowAndCommandsActOnThePlayer() throws Exception {
        startWithLocalFiles();
        BackgroundPlayer.PlayerBinder player = rowMenu("Track 01", R.string.play_all);
        waitPlaying(player);
        // At most ten items are published; ids are queue indexes.
        assertEquals(10, SessionHost.queue.size());
        assertEquals("Track 01", SessionHost.queue.get(0).getDescription().getTitle().toString());
        assertEquals(9, SessionHost.queue.get(9).getQueueId());

        SessionHost.commands.onSkipToNext();
        idle();
        assertEquals(1, player.getPlayQueue().getIndex());
        assertEquals("Track 02", text(R.id.song_name));
        SessionHost.commands.onSkipToPrevious();
        idle();
        assertEquals("Track 01", text(R.id.song_name));

        // Skipping to id 9 plays Track 10 and makes the queue fetch the rest, 12 items.
        SessionHost.commands.onSkipToQueueItem(9);
        idle();
        assertEquals("Track 10", text(R.id.song_name));
        // The queue fetches the rest; the window moves with it.
        assertEquals(12, player.getPlayQueue().size());
        // The window moves to the last ten: ids 2 to 11, since 11 − 9 = 2.
        assertEquals(2, SessionHost.queue.get(0).getQueueId());
        assertEquals(11, SessionHost.queue.get(9).getQueueId());

        waitPlaying(player);
        // Session pause and play act on the player and the sheet icon alike.
        SessionHost.commands.onPause();
        idle();
        assertFalse(player.getPlayer().getPlayWhenReady());
        assertEquals(R.drawable.ic_play_arrow_white, icon(R.id.control_play_pause));
        SessionHost.commands.onPlay();
        idle();
        assertTrue(player.getPlayer().getPlayWhenReady());
        assertEquals(R.drawable.ic_pause_white, icon(R.id.control_play_pause));
    }

    @Test
    public void playQueueKeepsItsCurrentItemThroughRemovesAndMoves() throws Exception {
        List<MediaInfo> media = new ArrayList<>();
        for (int i = 0; i < 25; i++) media.add(new MediaInfo(StreamType.AUDIO_STREAM, "id" + i, "t" + i));
        // Start index 2 in 25 media, but only one page of ten is loaded.
        PlayQueue queue = new PlayQueue(media, 2, 0);
        assertEquals(10, queue.size()); // one page
        assertFalse(queue.isComplete());

        // Removing an item before the current one lowers the index from 2 to 1; the current item
        // stays t2.
        queue.remove(0); // before the current one
        assertEquals("t2", queue.getItem().getTitle());
        queue.move(1, 5); // the current one moves
        assertEquals(5, queue.getIndex());
        // The current item moves from index 5 to 4 as the moved item passes it, then back to 5 in
        // the next move.
        queue.move(0, 7); // from before to after it
        assertEquals("t2", queue.getItem().getTitle());
        queue.move(8, 0); // from after to before it
        assertEquals("t2", queue.getItem().getTitle());
        queue.move(0, 99); // out of range: nothing
        assertEquals("t2", queue.getItem().getTitle());
        // Size is now 8: 10 minus two removes; index 5 now holds the item after the removed one.
        queue.remove(queue.getIndex()); // the current one: the next takes its place
        assertEquals(5, queue.getIndex());

        queue.fetchUntil(20);
        assertTrue(queue.isComplete());
        // All 25 are loaded, minus the two removed: 23.
        assertEquals(23, queue.size());
        queue.setIndex(22);
        queue.remove(22); // the last and current one: the one before takes over
        assertEquals(21, queue.getIndex());

        // After the removal the queue held 22; the appended item makes 23 at once, with no page to
        // wait for.
        queue.append(media.subList(0, 1)); // a complete queue takes appended media at once
        assertEquals(23, queue.size());
        // The first page stretches to include start index 14, so it holds items 0 to 14: 15 rather
        // than 10.
        assertEquals(15, new PlayQueue(media, 14, 0).size()); // the first page reaches the start item

        // The queue travels serialized in the service Intent.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(queue);
        // The round trip keeps both the titles and the current index of 21.
        PlayQueue copy = (PlayQueue) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(titles(queue), titles(copy));
        assertEquals(21, copy.getIndex());
    }

    @Test
    public void timeFormatShowsMinutesAndHours() {
        // Negative seconds show as zero.
        assertEquals("0:00", TimeFormat.formatDuration(-5));
        assertEquals("1:15", TimeFormat.formatDuration(75));
        // 3599 seconds is 59 × 60 + 59, the largest value without hours.
        assertEquals("59:59", TimeFormat.formatDuration(3599));
        assertEquals("1:00:00", TimeFormat.formatDuration(3600));
        // 3725 = 3600 + 2 × 60 + 5; once hours are shown, minutes are padded to two digits.
        assertEquals("1:02:05", TimeFormat.formatDuration(3725));
    }
}
