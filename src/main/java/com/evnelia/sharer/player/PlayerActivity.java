/*
 * Drives a music player screen that binds to a PlayerService and mirrors its playback state into a
 * collapsible bottom sheet, alongside a download banner and an embedded video web view. onCreate
 * inflates the layout, looks up every view, wires listeners and starts binding the service. Once
 * the connection yields a service that has a queue and a player, the queue list gets the service's
 * adapter, a drag/swipe helper and scroll paging, and the sheet becomes visible. Playback updates
 * then arrive through the PlayerCallbacks.Listener methods, and DownloadManager callbacks feed the
 * download banner and a one-at-a-time completion notification. Unbinding tears all of this down
 * and hides the sheet; it runs from destroy, service stop or disconnect.
 */
package com.evnelia.sharer.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evnelia.sharer.AppState;
import com.evnelia.sharer.R;
import com.evnelia.sharer.adapters.DownloadAdapter;
import com.evnelia.sharer.adapters.MenuAdapter;
import com.evnelia.sharer.download.DownloadManager;
import com.evnelia.sharer.download.DownloadTask;
import com.evnelia.sharer.events.EventBus;
import com.evnelia.sharer.events.EventListener;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.queue.AudioLoader;
import com.evnelia.sharer.player.queue.PlayQueueAdapter;
import com.evnelia.sharer.player.queue.PlayQueueItemBuilder;
import com.evnelia.sharer.player.queue.PlayQueueItemHolder;
import com.evnelia.sharer.player.queue.PlayQueueTouchCallback;
import com.evnelia.sharer.util.EndlessScrollListener;
import com.evnelia.sharer.util.FullscreenChromeClient;
import com.evnelia.sharer.util.FullscreenWebView;
import com.evnelia.sharer.util.ImageLoader;
import com.evnelia.sharer.util.LegacyVideoWebview;
import com.evnelia.sharer.util.LineProgress;
import com.evnelia.sharer.util.TimeFormat;
import com.evnelia.sharer.util.VideoWebview;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Abstract base for the player screen. Subclasses supply the service intent and the
 * connect/disconnect hooks, and this class does all view wiring and service bookkeeping.
 */
public abstract class PlayerActivity extends AppCompatActivity
        implements EventListener, PlayerCallbacks.Listener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        DownloadManager.DownloadListener {
    /**
     * Created lazily by showVideo and destroyed and nulled by hideVideo, so a non-null value means
     * a video is currently shown.
     */
    private WebView videoWebView = null;

    private LinearLayout nonVideoLayout;
    private RelativeLayout videoLayout;
    /**
     * Only created on the newer-SDK path of showVideo; it switches the window between normal and
     * fullscreen when the page toggles fullscreen.
     */
    private FullscreenChromeClient fullscreenHelper;

    protected RelativeLayout playerContainer;
    public RelativeLayout notificationLayout;
    protected RelativeLayout downloadLayout;
    public ImageView notificationImage;
    ImageView albumArt;
    ImageView backgroundImage;
    private TextView statusText;
    private TextView closeButton;
    public TextView notificationText;
    protected TextView downloadText;
    protected TextView downloadProgressText;
    protected LineProgress downloadProgress;

    private LinearLayout bottomSheet;

    private BottomSheetBehavior bottomSheetBehavior;

    private RelativeLayout rootLayout;

    private ImageView downArrow;

    private RelativeLayout playbackControlsLayout;

    private RelativeLayout controlsLayout;

    private RelativeLayout controlsLayout2;

    private LinearLayout progressBarLayout;

    private RecyclerView playQueue;

    private RecyclerView menuList;

    private RecyclerView downloadList;

    private LinearLayout videoHeader;

    /**
     * Recreated on every bindPlayerService call, so unbindService always receives the connection
     * object of the latest bind.
     */
    private ServiceConnection serviceConnection;

    /**
     * Checked once in onResume; when true the activity is recreated and the flag cleared.
     */
    private boolean recreateOnResume;

    /**
     * Holds the result of the last bindService call; unbindPlayerService does nothing unless it is
     * true, and onEvent rebinds only while it is false.
     */
    private boolean bound;

    /**
     * True while the user drags the seek bar, so incoming playback progress does not move the
     * thumb out from under the finger.
     */
    private boolean seeking;

    /**
     * Set only from the binder in onServiceConnected and nulled at the end of unbindPlayerService;
     * most handlers check it for null before forwarding user actions.
     */
    protected PlayerService playbackService;

    private ImageButton repeatButton;

    private ImageButton backwardButton;

    private ImageButton playPauseButton;

    private ImageButton playPauseButton2;

    private ImageButton forwardButton;

    private ImageButton shuffleButton;

    private ProgressBar controlProgressBar;

    private ProgressBar controlProgressBar2;

    private TextView currentTime;

    private SeekBar seekBar;

    private TextView endTime;

    private TextView seekDisplay;

    private TextView songName;

    private TextView artistName;

    /**
     * Both handlers are built with the no-argument constructor, so they post to the looper of the
     * thread that constructs the activity, which is the main thread.
     */
    private Handler mainHandler = new Handler();

    private Handler hideHandler = new Handler();

    /**
     * Runs 600 ms after the notification slides out; it frees the single notification slot and
     * shows the next queued completion, if any.
     */
    Runnable notificationHideRunnable;

    /**
     * Slides the notification out and schedules notificationHideRunnable. It is posted 3000 ms
     * after the slide-in, or run at once when the user taps the notification.
     */
    Runnable notificationShowRunnable;

    private ItemTouchHelper queueTouchHelper;

    protected MenuAdapter menuAdapter;

    private DownloadAdapter downloadAdapter;

    /**
     * Completed downloads waiting for their turn in the notification banner; tasks are taken from
     * the front, in completion order.
     */
    private ArrayList<DownloadTask> pendingDownloads = new ArrayList<>();

    /**
     * The task whose notification is on screen; while non-null, showNextPendingDownload leaves the
     * queue untouched.
     */
    private DownloadTask currentDownload = null;

    private LinearLayout smallPart;

    private LinearLayout metadataLayout;

    /**
     * Pages the play queue. When the list is scrolled down it asks the queue to fetch more, but
     * only while a service is bound and its queue reports it is not complete.
     */
    private EndlessScrollListener createScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onScrolledDown(RecyclerView view) {
                if (playbackService != null && playbackService.getPlayQueue() != null
                        && !playbackService.getPlayQueue().isComplete()) {
                    playbackService.getPlayQueue().fetch();
                } else {
                    // Once there is nothing more to fetch, every scroll listener is removed so
                    // later scrolls stop calling in; setupPlayQueue installs a fresh one on the
                    // next connect.
                    if (playQueue != null)
                        playQueue.clearOnScrollListeners();
                }
            }
        };
    }

    /**
     * Called after the queue list has been wired to the service's adapter and listener, just
     * before the sheet is shown.
     */
    public abstract void onPlayerConnected();

    /**
     * Called during unbinding after unbindService but before playbackService is nulled, so
     * implementations can still reach the service.
     */
    public abstract void onPlayerDisconnected();

    /**
     * Asked for a fresh intent on every bind attempt.
     */
    public abstract Intent createServiceIntent();

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Any other binder type leaves playbackService as it was, and the null checks
                // below then decide whether to keep the connection.
                if (service instanceof PlayerServiceBinder) {
                    playbackService = ((PlayerServiceBinder) service).getService();
                }
                // A service without a queue or player is useless to this screen, so the connection
                // is dropped straight away.
                if (playbackService == null || playbackService.getPlayQueue() == null
                        || playbackService.getPlayer() == null) {
                    unbindPlayerService();
                } else {
                    // Layout manager, paging listener and touch helper must be in place before the
                    // adapter is attached below.
                    setupPlayQueue();
                    // An adapter already set, for example by refreshQueueAdapter, is kept.
                    if (playQueue.getAdapter() == null) {
                        playQueue.setAdapter(playbackService.getPlayQueueAdapter());
                    }
                    if (playbackService.getPlayQueueAdapter() != null) {
                        playbackService.getPlayQueueAdapter().setSelectedListener(createQueueItemListener());
                    }
                    onPlayerConnected();

                    // The sheet stays hidden until a usable service is connected.
                    showBottomSheet();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Treats a lost service connection the same as an explicit unbind.
                unbindPlayerService();
            }
        };
    }

    /**
     * Called on every player state change. The service may hand out a new adapter instance, and
     * when it differs from the one shown, the list switches to it.
     */
    private void refreshQueueAdapter() {
        if (playQueue == null || playbackService == null)
            return;
        PlayQueueAdapter adapter = playbackService.getPlayQueueAdapter();
        if (adapter != null && playQueue.getAdapter() != adapter) {
            playQueue.setAdapter(adapter);
            // The selection listener is unset and then set again, so the adapter ends up with
            // exactly this screen's listener.
            playbackService.getPlayQueueAdapter().unsetSelectedListener();
            playbackService.getPlayQueueAdapter().setSelectedListener(createQueueItemListener());
        }
    }

    /**
     * Guarded by bound, so repeated calls from destroy, service stop and disconnect are harmless.
     */
    private void unbindPlayerService() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            // The hook runs after unbindService but before the listener and adapter are cleared
            // and before playbackService is nulled, so subclasses still see the old service.
            onPlayerDisconnected();
            if (playbackService != null && playbackService.getPlayQueueAdapter() != null) {
                playbackService.getPlayQueueAdapter().unsetSelectedListener();
            }
            if (playQueue != null) {
                playQueue.setAdapter(null);
            }
            if (queueTouchHelper != null) {
                // Detaching the helper removes its touch handling from the list; setupPlayQueue
                // builds a new one on the next connect.
                queueTouchHelper.attachToRecyclerView(null);
            }
            bottomSheet.setVisibility(View.GONE);

            queueTouchHelper = null;
            playbackService = null;
        }
    }

    private void showBottomSheet() {
        bottomSheet.setVisibility(View.VISIBLE);
    }


    /**
     * Looks up every view in activity_main and attaches listeners. It runs once from onCreate,
     * before any service callback can touch these fields.
     */
    private void bindViews() {
        nonVideoLayout = (LinearLayout) findViewById(R.id.nonVideoLayout);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoHeader = (LinearLayout) findViewById(R.id.videoHeader);
        bottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        // The behaviour can only be read after the sheet view is found, and both toggles and the
        // state callback below depend on it.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // consumes clicks so they do not reach the views below the sheet
        bottomSheet.setOnClickListener((View v) -> {
        });
        smallPart = (LinearLayout) findViewById(R.id.small_part);
        controlsLayout = (RelativeLayout) findViewById(R.id.controls);
        controlsLayout2 = (RelativeLayout) findViewById(R.id.controls2);
        playbackControlsLayout = (RelativeLayout) findViewById(R.id.playback_controls);
        progressBarLayout = (LinearLayout) findViewById(R.id.progress_bar);

        downArrow = (ImageView) findViewById(R.id.down);
        metadataLayout = (LinearLayout) findViewById(R.id.metadata);

        // Tapping the title area toggles the sheet between expanded and collapsed and sets the
        // down arrow right away; the state callback then sets the arrow again as the sheet moves.
        metadataLayout.setOnClickListener((View v) -> {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                downArrow.setVisibility(View.GONE);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                downArrow.setVisibility(View.VISIBLE);
            }
        });

        smallPart.setOnClickListener((View v) -> {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // While the sheet is open or moving, the second set of controls is hidden and the down
        // arrow shown, and collapsing reverses both. States not listed here leave both views
        // unchanged.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_SETTLING:
                        controlsLayout2.setVisibility(View.GONE);
                        downArrow.setVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        controlsLayout2.setVisibility(View.VISIBLE);
                        downArrow.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        // Tapping the video header closes the video view and returns to the queue.
        videoHeader.setOnClickListener(v -> {
            hideVideo();
        });
        playQueue = (RecyclerView) findViewById(R.id.play_queue);
        playerContainer = (RelativeLayout) findViewById(R.id.layout_player_container);
        albumArt = (ImageView) findViewById(R.id.image);
        backgroundImage = (ImageView) findViewById(R.id.bg_image);
        statusText = (TextView) findViewById(R.id.status);
        closeButton = (TextView) findViewById(R.id.control_close);
        downloadProgress = (LineProgress) findViewById(R.id.line_download);
        downloadText = (TextView) findViewById(R.id.txt_download_text);
        downloadProgressText = (TextView) findViewById(R.id.txt_download_progress);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);
        notificationLayout = (RelativeLayout) findViewById(R.id.layoutNotification);
        notificationImage = (ImageView) findViewById(R.id.imgNotificaiton);
        notificationText = (TextView) findViewById(R.id.txtNotification);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        // Tapping the notification cancels both pending runnables and slides it out at once; the
        // slide-out itself schedules the 600 ms hide step, so the next queued completion still
        // follows.
        notificationLayout.setOnClickListener((View v) -> {
            // Both runnables are null until the first completion notification has been shown, so a
            // tap before then does nothing.
            if (notificationShowRunnable != null && notificationHideRunnable != null) {
                hideHandler.removeCallbacks(notificationShowRunnable);
                mainHandler.removeCallbacks(notificationHideRunnable);
                notificationShowRunnable.run();
            }
        });
        downloadLayout.setOnClickListener((View v) -> {
            EventBus.hideSink();
        });
        closeButton.setOnClickListener((View v) -> {
            try {
                // Sends BackgroundPlayer.ACTION_CLOSE as a broadcast through a PendingIntent.
                // FLAG_IMMUTABLE is needed on newer Android versions when creating PendingIntents,
                // and FLAG_UPDATE_CURRENT lets a matching existing intent be reused.
                PendingIntent.getBroadcast(this, 123789,
                        new Intent(BackgroundPlayer.ACTION_CLOSE),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                        .send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        });

        downloadList = (RecyclerView) findViewById(R.id.download_list);

        downloadList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration dividerDownload = new DividerItemDecoration(downloadList.getContext(),
                ((LinearLayoutManager) downloadList.getLayoutManager()).getOrientation());
        dividerDownload.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        downloadList.addItemDecoration(dividerDownload);
        // The adapter is created before this activity registers as the download listener, because
        // every DownloadListener callback below writes into it.
        downloadAdapter = new DownloadAdapter(this);
        downloadList.setAdapter(downloadAdapter);
        DownloadManager.setListener(this);
        DownloadManager.publishAll();

        menuList = (RecyclerView) findViewById(R.id.menu_list);

        menuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerMenu = new DividerItemDecoration(menuList.getContext(),
                ((LinearLayoutManager) menuList.getLayoutManager()).getOrientation());
        dividerMenu.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        menuList.addItemDecoration(dividerMenu);
        menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);

        // Title, seek bar and control views are found last; they are independent of the lists
        // above.
        bindTitleViews();
        bindSeekBar();
        bindControls();

    }

    /**
     * All six control buttons share the activity's onClick, which tells them apart by view id.
     */
    private void bindControls() {
        repeatButton = (ImageButton) findViewById(R.id.control_repeat);
        backwardButton = (ImageButton) findViewById(R.id.control_backward);
        playPauseButton = (ImageButton) findViewById(R.id.control_play_pause);
        playPauseButton2 = (ImageButton) findViewById(R.id.control_play_pause2);
        forwardButton = (ImageButton) findViewById(R.id.control_forward);
        shuffleButton = (ImageButton) findViewById(R.id.control_shuffle);
        controlProgressBar = (ProgressBar) findViewById(R.id.control_progress_bar);
        controlProgressBar2 = (ProgressBar) findViewById(R.id.control_progress_bar2);
        repeatButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        playPauseButton2.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    private void bindTitleViews() {
        songName = (TextView) findViewById(R.id.song_name);
        artistName = (TextView) findViewById(R.id.artist_name);
    }

    /**
     * Runs on every successful connect; clearing scroll listeners first stops paging listeners
     * from piling up across reconnects.
     */
    private void setupPlayQueue() {
        playQueue.setLayoutManager(new LinearLayoutManager(this));
        playQueue.setClickable(true);
        playQueue.setLongClickable(true);
        playQueue.clearOnScrollListeners();
        playQueue.addOnScrollListener(createScrollListener());
        queueTouchHelper = new ItemTouchHelper(createQueueListener());
        queueTouchHelper.attachToRecyclerView(playQueue);
    }

    private void bindSeekBar() {
        currentTime = (TextView) findViewById(R.id.current_time);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        endTime = (TextView) findViewById(R.id.end_time);
        seekDisplay = (TextView) findViewById(R.id.seek_display);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Shows at most one completion notification at a time. A call while one is showing returns at
     * once; the chain continues from notificationHideRunnable, which clears currentDownload and
     * calls this again.
     */
    private void showNextPendingDownload() {
        if (currentDownload != null)
            return;

        if (pendingDownloads.size() > 0) {
            currentDownload = pendingDownloads.remove(0);
            // The label is MP3 for audio-stream sources and MP4 for anything else, and it is
            // formatted into the downloaded string with the task's key.
            String context = currentDownload.ringtone.getSourceType() == StreamType.AUDIO_STREAM ? "MP3" : "MP4";
            notificationText.setText(String.format(Locale.getDefault(),
                    getString(R.string.downloaded), context, currentDownload.ringtone.getKey()));

            // The banner slides in from the end edge over 250 ms; beginDelayedTransition animates
            // the visibility change that follows.
            Slide slideIn = new Slide(Gravity.END);
            slideIn.setDuration(250L);
            slideIn.addTarget(notificationLayout);
            TransitionManager.beginDelayedTransition(rootLayout, slideIn);
            notificationLayout.setVisibility(View.VISIBLE);

            notificationHideRunnable = () -> {
                currentDownload = null;
                showNextPendingDownload();
            };
            notificationShowRunnable = () -> {
                Slide slideOut = new Slide(Gravity.END);
                slideOut.setDuration(250L);
                slideOut.addTarget(notificationLayout);
                TransitionManager.beginDelayedTransition(rootLayout, slideOut);
                notificationLayout.setVisibility(View.GONE);

                mainHandler.postDelayed(notificationHideRunnable, 600);
            };
            // Timeline for one task: visible for 3000 ms, 250 ms slide-out, then 600 ms more
            // before the next task (if any) slides in.
            hideHandler.postDelayed(notificationShowRunnable, 3000);
        } else {
            // With nothing pending, the banner is simply hidden.
            notificationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards swipes and drags from the queue list to the service's play queue, so the list and
     * the queue stay in the same order.
     */
    private ItemTouchHelper.SimpleCallback createQueueListener() {
        return new PlayQueueTouchCallback() {
            @Override
            public void onItemSwiped(int position) {
                // NO_POSITION means the swiped holder is no longer bound to an item, so nothing is
                // removed.
                if (position != RecyclerView.NO_POSITION)
                    playbackService.getPlayQueue().remove(position);
            }

            @Override
            public void onItemMoved(int from, int to) {
                if (playbackService != null) {
                    playbackService.getPlayQueue().move(from, to);
                }
            }
        };
    }

    /**
     * Routes taps on queue items to the service and long presses to the removal menu.
     */
    private PlayQueueItemBuilder.OnSelectedListener createQueueItemListener() {
        return new PlayQueueItemBuilder.OnSelectedListener() {
            @Override
            public void onSelected(AudioLoader queueItem, View view) {
                if (playbackService != null) {
                    playbackService.onSelected(queueItem);
                }
            }

            @Override
            public void onLongClicked(AudioLoader queueItem, View view) {
                if (playbackService == null)
                    return;
                // The long-pressed item may already have left the queue, so the menu only appears
                // while indexOf still finds it.
                int index = playbackService.getPlayQueue().indexOf(queueItem);
                if (index != -1) {
                    showQueueItemMenu(queueItem, view);
                }
            }

            @Override
            public void onStartDrag(PlayQueueItemHolder viewHolder) {
                if (queueTouchHelper != null) {
                    // Drags started from an item's handle go to the current touch helper; after
                    // unbinding the helper is null and the request is ignored.
                    queueTouchHelper.startDrag(viewHolder);
                }
            }
        };
    }

    /**
     * Undoes showVideo: the player and queue come back, and the web view is removed from both
     * containers, destroyed and nulled so the next showVideo builds a fresh one. Any exception is
     * printed and swallowed.
     */
    public void hideVideo() {
        try {
            playerContainer.setVisibility(View.VISIBLE);
            playQueue.setVisibility(View.VISIBLE);
            nonVideoLayout.setVisibility(View.GONE);
            nonVideoLayout.removeView(videoWebView);
            videoLayout.removeAllViews();
            videoWebView.destroy();

            videoWebView = null;

            // The sheet only reappears when a service is bound; otherwise it would show controls
            // with nothing behind them.
            if (playbackService != null) {
                bottomSheet.setVisibility(View.VISIBLE);
            } else {
                bottomSheet.setVisibility(View.GONE);
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums progress over unfinished downloads and averages it. For example, two active tasks at 30
     * and 55 give 85 / 2 = 42.5, which is cast down to 42 and shown as "%42".
     */
    public void updateDownloadProgress() {

        ArrayList<DownloadTask> items = this.downloadAdapter.items;

        ArrayList<DownloadTask> activeDownloads = new ArrayList<>();
        int totalProgress = 0;
        for (DownloadTask item : items) {
            // statuses 0..6 are downloads that have not finished yet
            if (item.status >= 0 && item.status <= 6) {
                activeDownloads.add(item);

                totalProgress = totalProgress + item.progress;
            }
        }
        // With no active tasks this is 0f / 0f, which is NaN, and the int cast turns it into 0;
        // that branch only hides the banner anyway.
        int totalProgressFinal = (int) ((float) totalProgress / (float) activeDownloads.size());
        // Zero tasks hides the banner, one task names it with an MP3/MP4 label and its key, and
        // more than one shows the count through the cont string.
        if (activeDownloads.size() == 0) {
            downloadLayout.setVisibility(View.GONE);
        } else if (activeDownloads.size() == 1) {

            String context = activeDownloads.get(0).ringtone.getSourceType() == StreamType.AUDIO_STREAM
                    ? "MP3"
                    : "MP4";
            downloadText.setText(String.format(Locale.getDefault(),
                    getString(R.string.downloading), context, activeDownloads.get(0).ringtone.getKey()));

            // "%%%d" formats as a literal percent sign followed by the number, and zero progress
            // shows no text rather than "%0".
            if (totalProgressFinal > 0) {
                downloadProgressText.setText(String.format(Locale.getDefault(), "%%%d", totalProgressFinal));
            } else {
                downloadProgressText.setText("");
            }
            downloadProgress.setProgress(totalProgressFinal);
        } else {

            downloadText.setText(String.format(Locale.getDefault(), getString(R.string.cont), activeDownloads.size()));

            if (totalProgressFinal > 0) {
                downloadProgressText.setText(String.format(Locale.getDefault(), "%%%d", totalProgressFinal));
            } else {
                downloadProgressText.setText("");
            }
            downloadProgress.setProgress(totalProgressFinal);
        }

        if (activeDownloads.size() > 0) {
            downloadLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Ignores taps until a service is bound. Both play/pause buttons (sheet and collapsed bar) map
     * to the same service call.
     */
    @Override
    public void onClick(View view) {
        if (playbackService == null)
            return;
        if (view.getId() == repeatButton.getId()) {
            playbackService.onRepeatClicked();
        } else if (view.getId() == backwardButton.getId()) {
            playbackService.onPlayPrevious();
        } else if (view.getId() == playPauseButton.getId() || view.getId() == playPauseButton2.getId()) {
            playbackService.onPlayPause();
        } else if (view.getId() == forwardButton.getId()) {
            playbackService.onPlayNext();
        } else if (view.getId() == shuffleButton.getId()) {
            playbackService.onShuffleClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Views must be bound before the service can connect, because onServiceConnected and the
        // listener callbacks write into them.
        bindViews();
        bindPlayerService();
        EventBus.addListener(this);
    }

    @Override
    protected void onDestroy() {
        // The download listener is cleared and the service unbound here, so no later callbacks can
        // reach this destroyed activity.
        super.onDestroy();

        DownloadManager.clearListener(this);
        unbindPlayerService();
        EventBus.removeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        // Only user drags update the labels; programmatic progress set in onPlaybackProgress
        // leaves them to that method. The value is divided by 1000 with integer division before
        // formatting, so 61500 becomes 61.
        if (fromUser) {
            String time = TimeFormat.formatDuration(progress / 1000);
            currentTime.setText(time);
            seekDisplay.setText(time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recreateOnResume) {
            // The flag is cleared right after recreate() is requested, so this instance does not
            // ask again.
            recreate();
            recreateOnResume = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        // The floating time label is shown only for the length of the drag.
        seekDisplay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (playbackService != null) {
            // The seek is sent once, when the finger lifts, using the seek bar's final progress,
            // which shares the units of the duration passed to setMax.
            playbackService.seekTo(seekBar.getProgress());
        }
        seekDisplay.setVisibility(View.GONE);
        seeking = false;
    }

    @Override
    public void onEvent() {
        if (!bound) {
            bindPlayerService();
        }
    }

    protected void bindPlayerService() {
        serviceConnection = createServiceConnection();
        Intent bindIntent = createServiceIntent();
        // BIND_AUTO_CREATE starts the service if it is not running. The result decides bound,
        // which gates unbindPlayerService and onEvent.
        boolean success = bindService(
                bindIntent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);
        if (!success)
            unbindService(serviceConnection);
        bound = success;
    }

    @Override
    public void onAdded(DownloadTask task) {
        // Download callbacks may arrive off the main thread, so adapter changes and banner updates
        // are posted to the UI thread.
        runOnUiThread(() -> {
            downloadAdapter.addItem(task);
            updateDownloadProgress();
        });
    }

    @Override
    public void onRemoved(DownloadTask task) {
        runOnUiThread(() -> {
            downloadAdapter.removeItem(task);
            updateDownloadProgress();
        });
    }

    /**
     * Single-entry popup for removing a queue item. The item's index is looked up again when the
     * entry is tapped, so removal still hits the right item if the queue changed while the menu
     * was open.
     */
    private void showQueueItemMenu(final AudioLoader queueItem, View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenu()
                .add(47, 0, 0, getString(R.string.remove))
                .setOnMenuItemClickListener(item -> {
                    if (playbackService == null)
                        return false;
                    final int index = playbackService.getPlayQueue().indexOf(queueItem);
                    if (index != -1) {
                        playbackService.getPlayQueue().remove(index);
                    }
                    return true;
                });
        menu.show();
    }

    /**
     * Each state report refreshes the play/pause buttons, checks whether the service swapped its
     * queue adapter, and syncs the repeat and shuffle indicators.
     */
    @Override
    public void onPlayerStateChanged(int stateCode, int currentMode, boolean shuffleModeEnabled, SimpleExoPlayer player) {
        updatePlayPauseButtons(stateCode);
        refreshQueueAdapter();
        updateRepeatAndShuffle(currentMode, shuffleModeEnabled);
    }

    @Override
    public void onPlaybackProgress(int currentPosition, int duration, int bufferPercent) {
        // Secondary progress is the buffered share of the duration; for example, a duration of
        // 200000 with bufferPercent 50 gives 100000.
        seekBar.setMax(duration);
        seekBar.setSecondaryProgress((int) (seekBar.getMax() * (bufferPercent / 100f)));
        endTime.setText(TimeFormat.formatDuration(duration / 1000));
        // While the user is dragging, only the maximum, buffer and end time change; the thumb and
        // current time are left alone.
        if (!seeking) {
            seekBar.setProgress(currentPosition);
            currentTime.setText(TimeFormat.formatDuration(currentPosition / 1000));
        }
    }

    @Override
    public void showTrack(MediaInfo metadata) {
        if (metadata == null)
            return;
        // Artwork is loaded as a bitmap from the metadata's description and written to both the
        // album art and the blurred background; a failed or cleared load leaves the old images in
        // place.
        ImageLoader.with(this).asBitmap().load(metadata.getDescription()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                albumArt.setImageBitmap(bitmap);
                backgroundImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
            }
        });
        songName.setText(metadata.getKey());
        artistName.setText(metadata.getThumbnail());
        endTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTrackState(MediaInfo info, final int state, final int progress) {
        if (info == null)
            return;
        runOnUiThread(() -> {
            String uriArtwork = info.getDescription();

            ImageLoader.with(this).asBitmap().load(uriArtwork).into(new ArtworkTarget(this));

            songName.setText(info.getKey());
            artistName.setText(info.getThumbnail());

            switch (state) {
                case -2:
                    String error = getString(R.string.state_error);
                    statusText.setText(error);
                    statusText.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    error = getString(R.string.state_load_error);
                    statusText.setText(error);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 0:
                    String label = getString(R.string.state_wait);
                    // The wait state shows only its label until progress is positive, then adds "-
                    // %n"; queue, preparing and converting always add the percent, even at 0.
                    String stateString = progress > 0
                            ? String.format(Locale.getDefault(), "%s - %%%d", label, progress)
                            : label;
                    statusText.setText(stateString);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    label = getString(R.string.state_queue);
                    stateString = String.format(Locale.getDefault(), "%s - %%%d", label, progress);
                    statusText.setText(stateString);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    label = getString(R.string.state_preparing);
                    stateString = String.format(Locale.getDefault(), "%s - %%%d", label, progress);
                    statusText.setText(stateString);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    label = getString(R.string.state_converting);
                    stateString = String.format(Locale.getDefault(), "%s - %%%d", label, progress);
                    statusText.setText(stateString);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    // INVISIBLE rather than GONE keeps the status line's space in the layout.
                    statusText.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

    private void updateRepeatAndShuffle(int currentMode, boolean shuffleModeEnabled) {
        // Mode 0 shows repeat off, 1 repeat one and 2 repeat all; any other value keeps the
        // current icon.
        switch (currentMode) {
            case 2:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_all);
                break;
            case 0:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_off);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_one);
                break;
        }
        // Shuffle off is shown by dimming the icon to 77 out of 255, about 30% opacity.
        int shuffleAlpha = shuffleModeEnabled ? 255 : 77;
        shuffleButton.setImageAlpha(shuffleAlpha);
    }

    @Override
    public void onServiceStopped() {
        unbindPlayerService();
    }

    private void updatePlayPauseButtons(int state) {
        // 124: playing, 126: paused, 128: completed; any other state shows the progress bars
        switch (state) {
            case MusicPlayer.STATE_PLAYING:
                // Playing audio closes any open video so the two never play at once.
                if (videoWebView != null)
                    hideVideo();
                playPauseButton.setImageResource(R.drawable.ic_pause_white);
                playPauseButton2.setImageResource(R.drawable.ic_pause_white);
                break;
            case MusicPlayer.STATE_PAUSED:
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
                playPauseButton2.setImageResource(R.drawable.ic_play_arrow_white);
                break;
            case MusicPlayer.STATE_COMPLETED:
                playPauseButton.setImageResource(R.drawable.ic_replay_white);
                playPauseButton2.setImageResource(R.drawable.ic_replay_white);
                break;
        }
        // Only the playing, paused and completed states show working buttons. Every other state
        // hides both buttons without freeing their space, makes them unclickable and shows the
        // spinners in their place.
        if (state == MusicPlayer.STATE_PLAYING || state == MusicPlayer.STATE_PAUSED ||
                state == MusicPlayer.STATE_COMPLETED) {
            playPauseButton.setClickable(true);
            playPauseButton2.setClickable(true);
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton2.setVisibility(View.VISIBLE);
            controlProgressBar.setVisibility(View.GONE);
            controlProgressBar2.setVisibility(View.GONE);
        } else {
            playPauseButton.setClickable(false);
            playPauseButton2.setClickable(false);
            playPauseButton.setVisibility(View.INVISIBLE);
            playPauseButton2.setVisibility(View.INVISIBLE);
            controlProgressBar.setVisibility(View.VISIBLE);
            controlProgressBar2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListUpdate(ArrayList<DownloadTask> list) {
        // Replaces the whole download list and recomputes the banner; unlike the other download
        // callbacks this one is not posted to the UI thread.
        downloadAdapter.setItems(list);
        updateDownloadProgress();
    }

    @Override
    public void onUpdate(DownloadTask task) {
        runOnUiThread(() -> {
            downloadAdapter.updateItem(task);
            updateDownloadProgress();
        });
    }

    @Override
    public void onFinished(DownloadTask task) {
        runOnUiThread(() -> {
            downloadAdapter.updateItem(task);
            updateDownloadProgress();
            // status 7: the download completed
            if (task.status == 7) {
                pendingDownloads.add(task);
                showNextPendingDownload();

                SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("downloads", settings.getInt("downloads", 0) + 1);
                editor.apply();
            }
        });
    }

    /**
     * Swaps the player area for an embedded web view playing the given id against the configured
     * watch URL, and expands the sheet over it. The web view is built once and reused by later
     * calls until hideVideo destroys it.
     */
    public void showVideo(String url) {
        try {
            playerContainer.setVisibility(View.GONE);
            playQueue.setVisibility(View.GONE);
            nonVideoLayout.setVisibility(View.VISIBLE);
            if (videoWebView == null) {
                // Above KitKat a VideoWebview with a fullscreen-aware chrome client is used; older
                // devices get LegacyVideoWebview without fullscreen handling.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    videoWebView = new VideoWebview(this);
                    fullscreenHelper = new FullscreenChromeClient(nonVideoLayout, videoLayout, null,
                            (FullscreenWebView) videoWebView);
                    // Entering fullscreen frees the orientation to follow the sensor, sets
                    // fullscreen and keep-screen-on and dims the system bars; leaving it reverses
                    // each step and locks the screen to portrait.
                    fullscreenHelper.setOnToggledFullscreen((boolean fullscreen) -> {
                        WindowManager.LayoutParams attrs = getWindow().getAttributes();
                        if (fullscreen) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            videoLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoLayout.setVisibility(View.GONE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    });
                    videoWebView.setWebChromeClient(fullscreenHelper);
                } else {
                    videoWebView = new LegacyVideoWebview(this);
                }
                videoWebView.setWebViewClient(new FullscreenWebView.WebClient());
                // Height 0 with weight 1 makes the web view take all space left in the vertical
                // layout.
                nonVideoLayout.addView(videoWebView,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                0,
                                1.0F));
            }
            // Both web view types expose loadVideo separately, so the call is dispatched by the
            // runtime type.
            if (videoWebView instanceof VideoWebview) {
                ((VideoWebview) videoWebView).loadVideo(AppState.getInstance().config.apiV2.watchUrl, url);
            } else if (videoWebView instanceof LegacyVideoWebview) {
                ((LegacyVideoWebview) videoWebView).loadVideo(AppState.getInstance().config.apiV2.watchUrl, url);
            }

            // The sheet is forced visible and expanded even without a bound service. Any exception
            // from this setup is printed and swallowed, leaving the screen as far as it got.
            bottomSheet.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
