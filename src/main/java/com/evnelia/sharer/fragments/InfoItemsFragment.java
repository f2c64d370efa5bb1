/*
 * Shows a vertical list of media rows from one source: a paged remote search, a server item list
 * fetched by id, local audio or video from the media store, or saved favourites. The constructor
 * used decides which source onViewCreated loads. showResults replaces the whole list. For search
 * results, scrolling to the last row calls loadNextPage, which feeds appendResults. Tapping a row
 * or choosing from its popup menu starts downloads, hands local files to a configured external
 * player, opens video or links in other apps, or builds a PlayQueue for the player. One shared
 * loadSubscription holds the current search, loadStream or next-page request; it is disposed when
 * search or loadStream begins and when the view is destroyed.
 */
package com.evnelia.sharer.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelia.sharer.AppState;
import com.evnelia.sharer.R;
import com.evnelia.sharer.WatchActivity;
import com.evnelia.sharer.adapters.SearchAdapter;
import com.evnelia.sharer.api.ApiClient;
import com.evnelia.sharer.api.response.ItemsResponse;
import com.evnelia.sharer.database.DBManager;
import com.evnelia.sharer.database.FavouriteEntity;
import com.evnelia.sharer.dialogs.ConfirmDialog;
import com.evnelia.sharer.dialogs.RenameDialog;
import com.evnelia.sharer.download.DownloadManager;
import com.evnelia.sharer.download.DownloadTask;
import com.evnelia.sharer.events.EventBus;
import com.evnelia.sharer.media.AudioStream;
import com.evnelia.sharer.media.EmptyResult;
import com.evnelia.sharer.media.MediaFormat;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.MessageResult;
import com.evnelia.sharer.media.PendingResult;
import com.evnelia.sharer.media.Result;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.MainActivity;
import com.evnelia.sharer.player.queue.PlayQueue;
import com.evnelia.sharer.settings.SettingsManager;
import com.evnelia.sharer.util.Initializer;
import com.evnelia.sharer.util.MediaModels;
import com.evnelia.sharer.util.MediaStoreHelper;
import com.evnelia.sharer.util.PlayerUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * search, loadStream, showResults and appendResults use the bound views and the adapter, so they
 * must not run before onViewCreated has bound and built them.
 */
public class InfoItemsFragment extends Fragment {
    /**
     * The three views are filled by ButterKnife.bind in onCreateView and stay null until then.
     */
    @BindView(R.id.noResultLayout)
    public RelativeLayout noResultLayout;
    @BindView(R.id.loaderLayout)
    public RelativeLayout loaderLayout;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * Created in onViewCreated; its items list is read by the scroll listener to find the last row
     * and by queueItems to build a queue.
     */
    protected SearchAdapter adapter;
    /**
     * Holds the disposable for the latest search, loadStream or next page, so a new request or
     * onDestroyView can cancel its callbacks before they touch the views.
     */
    protected Disposable loadSubscription;
    /**
     * Set to true by the scroll listener when it queues a page and cleared by appendResults or
     * showResults, so scroll events that arrive in the meantime do not request the same page
     * twice.
     */
    private boolean loadingMore = false;
    /**
     * Becomes true when a page comes back empty or fails, and stops any further page requests
     * until showResults resets it for a new list.
     */
    private boolean allLoaded = false;
    /**
     * Only search passes true to showResults; local, favourite and loadStream lists pass false, so
     * scrolling them never asks for more pages.
     */
    private boolean hasMorePages = false;

    public String query = "";
    /**
     * Reset to 1 by search and raised by one before each next-page request, so the second request
     * sends page 2.
     */
    public int pageNumber = 1;
    /**
     * Keeps the last non-null nextPage from a search response; a response without one leaves the
     * previous value, which is then sent again with a higher pageNumber.
     */
    public String nextPageUrl = null;
    /**
     * pendingQuery and the pendingId/pendingTitle pair are used once in onViewCreated and then set
     * to null, so a recreated view does not run the same load again.
     */
    public String pendingQuery = null;
    public String pendingId = null;
    public String pendingTitle = null;
    /**
     * Unlike the pending fields, this is never cleared, so each time the view is recreated the
     * local or favourites list is reloaded.
     */
    public SourceType sourceType = null;

    /**
     * Each constructor builds an Initializer and discards it at once, so only the effects of its
     * constructor take place here.
     */
    public InfoItemsFragment() {
        new Initializer();
    }

    /**
     * Opens the fragment on a local list; the load happens in onViewCreated.
     */
    public InfoItemsFragment(SourceType sourceType) {
        new Initializer();
        this.sourceType = sourceType;
    }

    /**
     * Opens the fragment on a server item list; both values must be non-null, or onViewCreated
     * skips the load.
     */
    public InfoItemsFragment(String pendingId, String pendingTitle) {
        new Initializer();
        this.pendingId = pendingId;
        this.pendingTitle = pendingTitle;
    }

    /**
     * Opens the fragment on a search that runs once the view exists.
     */
    public InfoItemsFragment(String pendingQuery) {
        new Initializer();
        this.pendingQuery = pendingQuery;
    }

    /**
     * Adds the banner row only when online and a non-blank imageAdUrl is configured. Any exception
     * from a missing config is swallowed, so the results still show without the banner.
     */
    private void addBannerItems(ArrayList<Result> results) {
        if (!AppState.getInstance().offline) {
            try {
                if (AppState.getInstance().config.ads.imageAdUrl != null && AppState.getInstance().config.ads.imageAdUrl.trim().length() > 0) {
                    // PendingResult is the banner row; when tapped, onPlayClick opens the ad link
                    // instead of playing anything.
                    results.add(new PendingResult());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_info_items, container, false);
        ButterKnife.bind(this, view);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty listeners make the no-result and loader overlays clickable, so taps on them
        // are consumed and do not reach the rows beneath.
        noResultLayout.setOnClickListener(v -> {

        });

        loaderLayout.setOnClickListener(v -> {

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        // Replaces the default divider with the app's own drawable between rows.
        itemDecoration.setDrawable(
                getResources().getDrawable(R.drawable.divider_recycler_view));

        recyclerView.addItemDecoration(itemDecoration);
        adapter =
                new SearchAdapter(
                        getActivity());

        // Row taps and menu buttons from the adapter arrive here; the position-based callbacks
        // read rows from the list the adapter passes in.
        adapter.listener = new SearchAdapter.ItemActionListener() {
            @Override
            public void onMusicClick(MediaModels.MediaItem item, int position) {
                // Starts an audio download right away, with no confirmation. The row's channel
                // value is stored as the thumbnail, as in every MediaInfo built in this class.
                MediaInfo mediaInfo = new MediaInfo(StreamType.AUDIO_STREAM, item.id, item.title);
                mediaInfo.setPreferSound(item.preferSound);
                mediaInfo.setFileSize(item.fileSize);
                mediaInfo.setDescription(item.description);
                mediaInfo.setThumbnail(item.channel);
                DownloadTask task1 = new DownloadTask(mediaInfo);
                DownloadManager.start(task1, getActivity());
            }

            @Override
            public void onVideoClick(MediaModels.MediaItem item, int position) {
                // Same as onMusicClick, but for a video download, and preferSound is not copied.
                MediaInfo mediaInfo = new MediaInfo(StreamType.VIDEO_STREAM, item.id, item.title);
                mediaInfo.setFileSize(item.fileSize);
                mediaInfo.setDescription(item.description);
                mediaInfo.setThumbnail(item.channel);
                DownloadTask task1 = new DownloadTask(mediaInfo);
                DownloadManager.start(task1, getActivity());
            }

            @Override
            public void onPlayClick(ArrayList<Result> results, int position, boolean enqueue) {
                // NO_POSITION means the tapped row no longer has a valid adapter position, so
                // there is nothing to play.
                if (position == RecyclerView.NO_POSITION)
                    return;
                Result item = results.get(position);

                if (item instanceof MediaModels.MediaItem) {
                    // Local FILE rows try three steps in order: prompt once to install a
                    // configured external player that is missing, send the file to that player, or
                    // on old Android versions open it in the system viewer. Only when none of
                    // these returns does the row go on to the in-app queue below.
                    if (((MediaModels.MediaItem) item).type == StreamType.FILE) {
                        try {
                            if (AppState.getInstance().config.configuration.externalPlayer.packageName != null
                                    && AppState.getInstance().config.configuration.externalPlayer.packageName.trim().length() > 0) {

                                String packageName = AppState.getInstance().config.configuration.externalPlayer.packageName.trim();
                                // The prompt appears only when the configured package is not
                                // enabled. The activity-private preference flag limits it to one
                                // showing, and later taps skip straight to the send attempt.
                                if (!AppState.isAppEnabled(packageName, getActivity().getPackageManager())) {
                                    SharedPreferences appPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                                    if (appPrefs.getBoolean("external-player-popup-shown", false) == false) {
                                        SharedPreferences.Editor appEditor = appPrefs.edit();
                                        appEditor.putBoolean("external-player-popup-shown", true);
                                        appEditor.apply();
                                        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ConfirmDialog.ActionListener() {
                                            @Override
                                            public void onOk() {

                                                // Confirming opens the store page for the configured
                                                // player package; nothing is played on this tap.
                                                AppState.openStoreListing(getActivity(), AppState.getInstance().config.configuration.externalPlayer.packageName.trim());
                                            }
                                        });
                                        dialog.setTitleText(AppState.getInstance().config.configuration.externalPlayer.title);
                                        dialog.setContentText(AppState.getInstance().config.configuration.externalPlayer.content);
                                        dialog.setImageUrl(AppState.getInstance().config.configuration.externalPlayer.imageUrl);
                                        dialog.setRateText(AppState.getInstance().config.configuration.externalPlayer.rateText);
                                        dialog.setConfirmText(AppState.getInstance().config.configuration.externalPlayer.confirmText);
                                        dialog.setSimpleMode(true);
                                        dialog.show();

                                        // Returning here ends the tap after the dialog, even
                                        // though the file was not played.
                                        return;
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            if (AppState.getInstance().config.configuration.externalPlayer.packageName != null
                                    && AppState.getInstance().config.configuration.externalPlayer.packageName.trim().length() > 0) {
                                MediaModels.MediaItem audio = (MediaModels.MediaItem) item;
                                // ACTION_SEND with an explicit package goes only to the configured
                                // player. The extras carry the row's fields under fixed keys, with
                                // description sent as thumbnailUrl and channel as channelTitle.
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setPackage(AppState.getInstance().config.configuration.externalPlayer.packageName.trim());

                                sendIntent.setType("audio/mpeg");
                                sendIntent.putExtra("title", audio.title);
                                sendIntent.putExtra("channelTitle", audio.channel);
                                sendIntent.putExtra("data", audio.url);
                                sendIntent.putExtra("thumbnailUrl", audio.description);
                                sendIntent.putExtra("localID", audio.localId);
                                sendIntent.putExtra("dir", AppState.getInstance().musicDir);
                                getActivity().startActivity(sendIntent);
                                return;
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // On API 19 and lower, the file is opened through a plain file Uri in any
                        // audio viewer. Newer versions skip this step and use the in-app queue.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            File file = new File(((MediaModels.MediaItem) item).url);
                            Uri uri = Uri.fromFile(file);
                            String type = "audio/mpeg";
                            intent.setDataAndType(uri, type);
                            startActivity(intent);
                            return;
                        }

                    }

                    try {


                        // Video rows go to any app that views video/mp4 at the row's url. If no
                        // app can open it, the exception is caught and the tap ends without
                        // playing.
                        if (((MediaModels.MediaItem) item).type == StreamType.VIDEO_STREAM) {
                            Intent viewMediaIntent = new Intent(Intent.ACTION_VIEW);
                            viewMediaIntent.setDataAndType(Uri.parse(((MediaModels.MediaItem) item).url), "video/mp4");
                            getActivity().startActivity(viewMediaIntent);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // j counts every row, including banner and message rows, while k counts only
                    // media rows, so index turns the adapter position into a slot in items.
                    // Example: rows [EmptyResult, PendingResult, A, B] with position 3 give j == 3
                    // when k is 1, so index is 1 and B is chosen.
                    List<MediaInfo> items = new ArrayList<>();
                    int index = 0;
                    int j = 0;
                    int k = 0;
                    for (Result r : results) {
                        if (r instanceof MediaModels.MediaItem) {
                            MediaModels.MediaItem i = (MediaModels.MediaItem) r;

                            // Every media row is queued as AUDIO_STREAM. FILE rows also get one
                            // MP3 AudioStream from their local url with the fixed values shown,
                            // plus their local id as a string.
                            MediaInfo mediaInfo = new MediaInfo(StreamType.AUDIO_STREAM, i.id, i.title);

                            mediaInfo.setFileSize(i.fileSize);
                            mediaInfo.setDescription(i.description);
                            if (i.type == StreamType.FILE) {
                                mediaInfo.getAudioStreams().add(new AudioStream(i.url, MediaFormat.MP3, 250, null));
                                Log.d("XXXTEST", i.title + " => " + i.url);
                                mediaInfo.setLocalId(i.localId + "");
                            }
                            mediaInfo.setSourceType(i.type);
                            mediaInfo.setThumbnail(i.channel);
                            mediaInfo.setPreferSound(i.preferSound);
                            items.add(mediaInfo);


                            if (j == position) {
                                index = k;
                            }
                            k++;
                        }
                        j++;

                    }
                    // The PlayQueue receives only the MediaInfo of the tapped row, picked through
                    // index.
                    PlayQueue playQueue = new PlayQueue(items.get(index));

                    // enqueue is passed negated, and the confirmation toast appears only when the
                    // item was added to the queue.
                    PlayerUtils.play(getActivity(), playQueue, !enqueue, false);
                    if (enqueue) {
                        try {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (item instanceof MessageResult) {
                    // A message row shows its own text through EventBus instead of playing
                    // anything.
                    EventBus.showMessage(((MessageResult) item).message);

                } else if (item instanceof PendingResult) {

                    // A banner row opens searchTriggerUrl, not the imageAdUrl whose presence made the
                    // row appear.
                    openInBrowser(AppState.getInstance().config.ads.searchTriggerUrl);
                }
            }

            @Override
            public void onItemMenuClick(Result item, View anchor) {
                // The popup menu is offered only for media rows; banner and message rows ignore
                // the menu button.
                if (item instanceof MediaModels.MediaItem)
                    showItemMenu((MediaModels.MediaItem) item, anchor);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Load the next page once the last item is reached
                if (hasMorePages && !loadingMore) {
                    if (layoutManager != null) {
                        // The next page loads when the last adapter row becomes visible. Example:
                        // with 20 rows, last visible position 19 starts the request.
                        if (layoutManager.findLastVisibleItemPosition() == adapter.items.size() - 1) {
                            if (!allLoaded) {
                                // loadingMore is set at once, before the post runs, so the many
                                // onScrolled calls in one fling cannot queue duplicate page loads.
                                loadingMore = true;
                                // Posting moves the adapter change and the request out of the
                                // scroll callback, where RecyclerView does not allow its adapter
                                // to be changed.
                                recyclerView.post(() -> {
                                    adapter.setLoading(true);
                                    loadNextPage();
                                });
                            }
                        }
                    }
                }
            }
        });

        // Pending requests run only here, once the views and adapter exist, and are then cleared.
        // If the fragment's view is later recreated from the back stack, the fragment keeps these
        // fields, so without clearing them the request would fire again.
        if (pendingQuery != null) {
            search(pendingQuery);
            pendingQuery = null;
        }
        if (pendingId != null && pendingTitle != null) {
            loadStream(pendingTitle, pendingId);
            pendingId = null;
            pendingTitle = null;
        }
        // Local media and favourite lists are never paged: each one passes hasMorePages false, and
        // favourites reach showResults the same way through loadFavourites.
        if (sourceType != null && getActivity() != null) {
            if (sourceType == SourceType.DOWNLOADED) {
                showResults(MediaStoreHelper.loadAudioFromFolder(getActivity()), null, false);
            } else
            if (sourceType == SourceType.ALL) {
                showResults(MediaStoreHelper.loadAllAudio(getActivity()), null, false);
            } else
            if (sourceType == SourceType.FAVOURITES) {
                loadFavourites();
            } else if (sourceType == SourceType.DOWNLOADED_VIDEOS) {
                showResults(MediaStoreHelper.loadVideos(getActivity()), null, false);
            }
        }

    }

    /**
     * Queues every media row currently in the adapter, built the same way as in onPlayClick. index
     * is set only when the first row is a media row, where k is still 0, so it always ends at 0
     * and the queue starts from the first media row.
     */
    private void queueItems(boolean append) {
        ArrayList<Result> results = adapter.items;
        List<MediaInfo> items = new ArrayList<>();
        int index = 0;
        int j = 0;
        int k = 0;
        for (Result r : results) {
            if (r instanceof MediaModels.MediaItem) {
                MediaModels.MediaItem i = (MediaModels.MediaItem) r;

                MediaInfo mediaInfo = new MediaInfo(StreamType.AUDIO_STREAM, i.id, i.title);

                mediaInfo.setFileSize(i.fileSize);
                mediaInfo.setDescription(i.description);
                if (i.type == StreamType.FILE) {
                    mediaInfo.getAudioStreams().add(new AudioStream(i.url, MediaFormat.MP3, 250, null));
                    Log.d("XXXTEST", i.title + " => " + i.url);
                    mediaInfo.setLocalId(i.localId + "");
                }
                mediaInfo.setSourceType(i.type);
                mediaInfo.setThumbnail(i.channel);
                mediaInfo.setPreferSound(i.preferSound);
                items.add(mediaInfo);


                if (j == 0) {
                    index = k;
                }
                k++;
            }
            j++;

        }
        // append uses the four-argument play call with both flags false and shows a toast;
        // otherwise the three-argument overload runs.
        PlayQueue playQueue = new PlayQueue(items, index, 0);
        if (append) {
            PlayerUtils.play(getActivity(), playQueue, false, false);
        } else {
            PlayerUtils.play(getActivity(), playQueue, false);
        }
        if (append) {
            try {
                Toast.makeText(getActivity(), getActivity().getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads all favourites off the main thread and shows them as a non-paged list; a read error
     * only shows a toast. It runs again after a favourite is added or removed while this fragment
     * lists favourites.
     */
    private void loadFavourites() {
        if (getActivity() != null) {
            DBManager.getDatabase(getActivity()).favouriteDao().getAll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<List<FavouriteEntity>>) favouriteList -> showResults(FavouriteEntity.toMediaItems(favouriteList), null, false),
                            e -> Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Disposing the pending load keeps its callbacks from touching views and the loader after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadSubscription != null) {
            if (!loadSubscription.isDisposed())
                loadSubscription.dispose();

        }
    }

    /**
     * Asks for page pageNumber + 1 of the current query with the stored nextPageUrl. An error
     * result and a thrown error both call appendResults with an empty list, which sets allLoaded,
     * so paging stops until a new search.
     */
    public void loadNextPage() {
        Log.d("MainActivity", "loadMoreQuery: nextPageUrl=" + nextPageUrl);
        pageNumber++;
        loadSubscription = MediaModels.search(query, pageNumber, getString(R.string.lang), nextPageUrl).subscribe(result -> {
            if (result.error != null) {
                appendResults(new ArrayList<>());
            } else {
                // A null nextPage keeps the previous url instead of clearing it.
                if (result.nextPage != null)
                    nextPageUrl = result.nextPage;
                appendResults(result.items);
            }
        }, (e) -> {
            appendResults(new ArrayList<>());
            e.printStackTrace();
        });
    }

    /**
     * Cancels any running load, then starts again from page 1 with no next-page url, so a new
     * query never continues the old query's paging.
     */
    public void search(String query) {
        if (loadSubscription != null) {
            if (!loadSubscription.isDisposed()) {
                loadSubscription.dispose();
            }
        }
        loaderLayout.setVisibility(View.VISIBLE);
        this.query = query;
        pageNumber = 1;
        nextPageUrl = null;
        loadSubscription = MediaModels.search(query, pageNumber, getString(R.string.lang), nextPageUrl).subscribe(result -> {
            // An error result still shows its title as a message row, if it has one; with no title
            // and no items, showResults shows the no-result layout.
            if (result.error != null) {
                showResults(new ArrayList<>(), result.title, true);
            } else {
                if (result.nextPage != null)
                    nextPageUrl = result.nextPage;
                showResults(result.items, result.title, true);
            }
            loaderLayout.setVisibility(View.GONE);
        }, (e) -> {
            // A thrown error passes no message, so with an empty list the no-result layout is
            // shown.
            showResults(new ArrayList<>(), null, true);
            e.printStackTrace();
            loaderLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Replaces the list with the server items for id. The result is never paged, and a failure
     * shows the exception's message in a toast. The title argument is not used in the request.
     */
    public void loadStream(String title, String id) {

        if (loadSubscription != null) {
            if (!loadSubscription.isDisposed()) {
                loadSubscription.dispose();
            }
        }
        loaderLayout.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // views can be updated from them.
        loadSubscription = ApiClient.ConfigRequest.fetchItems(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<ItemsResponse>) itemsResponse -> {
            showResults(itemsResponse.items, null, false);
            loaderLayout.setVisibility(View.GONE);
        }, (e) -> {
            loaderLayout.setVisibility(View.GONE);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        });

    }


    /**
     * Replaces the list and resets the paging flags. Rows are ordered as follows: when banners are
     * enabled, an EmptyResult and possibly a banner row; then the optional message row; then the
     * items. Example: banners on, an ad url set, a message and 3 items give 6 rows.
     */
    public void showResults(ArrayList<MediaModels.MediaItem> results, String messsage, boolean hasMorePages) {
        allLoaded = false;
        loadingMore = false;
        this.hasMorePages = hasMorePages;
        if (results.size() > 0) {

            ArrayList<Result> results1 = new ArrayList<>();
            if (SettingsManager.getInstance().showBanners()) {
                results1.add(new EmptyResult());
                addBannerItems(results1);
            }
            if (messsage != null) {
                results1.add(new MessageResult(messsage));
            }
            results1.addAll(results);

            adapter.setItems(
                    results1);
            // A replaced list always starts at the top, so a new query does not keep the old
            // scroll offset.
            recyclerView.scrollToPosition(0);

            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);

        } else {
            // With no items, a message still shows as a list holding only the header and message
            // rows.
            if (messsage != null) {
                ArrayList<Result> results1 = new ArrayList<>();
                if (SettingsManager.getInstance().showBanners()) {
                    results1.add(new EmptyResult());
                    addBannerItems(results1);
                }
                results1.add(new MessageResult(messsage));
                adapter.setItems(
                        results1);
                recyclerView.scrollToPosition(0);

                recyclerView.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);
            } else {
                // With no items and no message, only the no-result layout is shown; the adapter's
                // rows and the list's visibility are left as they were.
                noResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends one fetched page. When banners are enabled, each non-empty page gets its own
     * EmptyResult and banner rows ahead of its items, so these rows repeat down the list. An empty
     * page shows the all-loaded toast and sets allLoaded.
     */
    public void appendResults(ArrayList<MediaModels.MediaItem> results) {


        // Turns off the loading indicator that the scroll listener switched on before the request.
        adapter.setLoading(false);
        if (results.size() > 0) {
            ArrayList<Result> results1 = new ArrayList<>();
            if (SettingsManager.getInstance().showBanners()) {
                results1.add(new EmptyResult());
                addBannerItems(results1);
            }
            results1.addAll(results);
            adapter.addItems(
                    results1);
            allLoaded = false;
        } else {

            Toast.makeText(getActivity(), getString(R.string.all_loaded), Toast.LENGTH_SHORT).show();
            allLoaded = true;
        }
        // Cleared in both branches, so the next scroll to the end can ask for another page unless
        // allLoaded is now set.
        loadingMore = false;
    }

    /**
     * All entries share group 47, and id is also used as the order, so the menu sorts entries by
     * id whatever order they are added in.
     */
    private void addMenuItem(PopupMenu menu, int id, String title, MenuItem.OnMenuItemClickListener listener) {
        menu.getMenu().add(47, id, id, title).setOnMenuItemClickListener(listener);
    }

    /**
     * The favourite insert and delete subscriptions below discard their Disposables, which the
     * CheckResult lint check would otherwise flag.
     */
    @SuppressLint("CheckResult")
    private void showItemMenu(MediaModels.MediaItem item, View anchor) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);

        // The menu depends on the row: FILE rows get rename, delete, play all and append all.
        // Audio stream rows without preferSound get downloads, watch, a favourite toggle, play
        // all, append all and share. Other preferSound rows get only the MP3 download. Any other
        // row shows an empty menu.
        if (item.type == StreamType.FILE) {
            addMenuItem(menu, 1, getString(R.string.item_rename), menuItem -> {


                RenameDialog dialog3 = new RenameDialog(getActivity(), new RenameDialog.ActionListener() {
                    @Override
                    public void onSave(String name) {
                        // The title is changed in the media store first, then on the in-memory
                        // row, and then every row is rebound so the new name appears.
                        MediaStoreHelper.updateAudioTitle(getActivity(), name, item.localId);
                        item.setName(name);
                        adapter.notifyDataSetChanged();
                    }
                });
                dialog3.setName(item.title);
                dialog3.show();
                return true;

            });
            addMenuItem(menu, 2, getString(R.string.item_delete), menuItem -> {
                ConfirmDialog dialog2 = new ConfirmDialog(getActivity(), new ConfirmDialog.ActionListener() {
                    @Override
                    public void onOk() {
                        // The media store entry is deleted first, then the row is removed from the
                        // adapter.
                        MediaStoreHelper.deleteAudio(getActivity(), item.localId);
                        adapter.removeItem(item);
                    }
                });

                dialog2.setTitleText(getString(R.string.title_delete));
                dialog2.setContentText(getString(R.string.text_delete));
                dialog2.setConfirmText(getString(R.string.btn_yes));
                dialog2.setRateText(getString(R.string.btn_no));
                dialog2.show();
                return true;

            });
            addMenuItem(menu, 4, getString(R.string.play_all), menuItem -> {

                queueItems(false);
                return true;
            });
            addMenuItem(menu, 5, getString(R.string.append_all), menuItem -> {

                queueItems(true);
                return true;
            });
        } else if (item.type == StreamType.AUDIO_STREAM && !item.preferSound) {
            // A missing config or configuration throws here and skips both download entries, while
            // the rest of the menu is still built.
            try {
                if (!AppState.getInstance().config.configuration.downloadsDisabled) {
                    addMenuItem(menu, 0, getString(R.string.button_download_mp3), menuItem -> {
                        MediaInfo mediaInfo = new MediaInfo(StreamType.AUDIO_STREAM, item.id, item.title);
                        mediaInfo.setPreferSound(item.preferSound);
                        mediaInfo.setFileSize(item.fileSize);
                        mediaInfo.setDescription(item.description);
                        mediaInfo.setThumbnail(item.channel);
                        DownloadTask task = new DownloadTask(mediaInfo);
                        DownloadManager.start(task, getActivity());
                        return true;


                    });
                    // MP4 download and watch video appear only when the config type is 1 and the
                    // matching feature flag is on.
                    if (AppState.getInstance().config != null && AppState.getInstance().config.type == 1)
                        if (AppState.getInstance().config.configuration.mp4Active) {
                            addMenuItem(menu, 1, getString(R.string.button_download_mp4), menuItem -> {
                                MediaInfo mediaInfo = new MediaInfo(StreamType.VIDEO_STREAM, item.id, item.title);
                                mediaInfo.setFileSize(item.fileSize);
                                mediaInfo.setDescription(item.description);
                                mediaInfo.setThumbnail(item.channel);
                                DownloadTask task = new DownloadTask(mediaInfo);
                                DownloadManager.start(task, getActivity());
                                return true;
                            });
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (AppState.getInstance().config != null && AppState.getInstance().config.type == 1)
                if (AppState.getInstance().config.configuration.watchEnabled) {
                    addMenuItem(menu, 2, getString(R.string.button_watch_video), menuItem -> {

                        // When the host is MainActivity, the video is shown inside it; any other
                        // host starts a separate WatchActivity for the id.
                        if (item.type == StreamType.AUDIO_STREAM) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showVideo(item.id);
                            } else {
                                WatchActivity.start(getActivity(), item.id);
                            }
                        }
                        return true;
                    });
                }
            try {
                // The lookup returns on the main thread after showItemMenu has finished, so the
                // add or remove entry is added to the menu after it has already been shown.
                DBManager.getDatabase(getActivity()).favouriteDao().findById(item.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<List<FavouriteEntity>>) favouriteList -> {
                    try {
                        // An empty lookup means the id is not saved yet, so the add entry is
                        // offered; any match offers removal instead.
                        if (favouriteList.size() == 0) {
                            addMenuItem(menu, 3, getString(R.string.add_to_favourites), menuItem -> {


                                DBManager.getDatabase(getContext()).favouriteDao().insert(FavouriteEntity.fromMediaItem(item)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                                    Toast.makeText(getContext(), getString(R.string.added_to_favourites), Toast.LENGTH_SHORT).show();
                                    // While this fragment is listing favourites, it reloads the
                                    // list so the change appears at once.
                                    if (sourceType == SourceType.FAVOURITES) {

                                        loadFavourites();
                                    }
                                }, e3 -> Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show());
                                return true;
                            });
                        } else {
                            addMenuItem(menu, 3, getString(R.string.remove_from_favourites), menuItem -> {


                                DBManager.getDatabase(getContext()).favouriteDao().deleteById(item.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                                    Toast.makeText(getContext(), getString(R.string.removed_from_favourites), Toast.LENGTH_SHORT).show();
                                    if (sourceType == SourceType.FAVOURITES) {

                                        loadFavourites();
                                    }
                                }, e3 -> Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show());

                                return true;
                            });

                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }, e2 -> {
                    e2.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            addMenuItem(menu, 4, getString(R.string.play_all), menuItem -> {

                queueItems(false);
                return true;
            });
            addMenuItem(menu, 5, getString(R.string.append_all), menuItem -> {

                queueItems(true);
                return true;
            });
            addMenuItem(menu, 6, getString(R.string.share), menuItem -> {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    // Shares the app itself, as the app name plus a store link built from the
                    // package name, not the tapped item.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://play.google.com/store/apps/details?id=%s", getString(R.string.app_name), getActivity().getPackageName()));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            });
        } else if (item.preferSound) {
            // This download keeps the row's preferSound flag, as in onMusicClick.
            addMenuItem(menu, 0, getString(R.string.button_download_mp3), menuItem -> {
                MediaInfo mediaInfo = new MediaInfo(StreamType.AUDIO_STREAM, item.id, item.title);
                mediaInfo.setPreferSound(item.preferSound);
                mediaInfo.setFileSize(item.fileSize);
                mediaInfo.setDescription(item.description);
                mediaInfo.setThumbnail(item.channel);
                DownloadTask task = new DownloadTask(mediaInfo);
                DownloadManager.start(task, getActivity());
                return true;


            });
        }


        // The menu is shown with the entries added so far; an empty menu is still shown.
        menu.show();
    }

    /**
     * Opens url in any app that can view it, in a new task, first trying one browser package and
     * then falling back to the system's choice.
     */
    private void openInBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setPackage("com.android.chrome");
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {// fails if chrome isn't installed
            browserIntent.setPackage(null);
            startActivity(browserIntent);
        }

    }

    /**
     * Selects which local list onViewCreated loads: audio from a folder, videos, all audio on the
     * device, or favourites from the database.
     */
    public enum SourceType {DOWNLOADED, DOWNLOADED_VIDEOS, ALL, FAVOURITES}
}
