/*
 * Drives a RecyclerView list that mixes media results, query suggestions, a loading row and two
 * kinds of ad rows, all held in one shared list of Result objects. The runtime class of each entry
 * picks a view type, the view type picks a layout and holder, and binding then fills only the
 * media and suggestion rows with data. Holders attach their click handlers once, in their
 * constructors, and look up the current position and entry when a tap happens, then report through
 * the listener. App-wide settings from AppState decide which layout audio rows use, whether the
 * video button and thumbnail watch action exist, and which ad unit and image URL the ad rows load.
 */
package com.evnelia.sharer.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evnelia.sharer.AppState;
import com.evnelia.sharer.R;
import com.evnelia.sharer.WatchActivity;
import com.evnelia.sharer.media.CancelledResult;
import com.evnelia.sharer.media.EmptyResult;
import com.evnelia.sharer.media.MessageResult;
import com.evnelia.sharer.media.PendingResult;
import com.evnelia.sharer.media.Result;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.MainActivity;
import com.evnelia.sharer.util.DoubleClickListener;
import com.evnelia.sharer.util.ImageLoader;
import com.evnelia.sharer.util.MediaModels;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; -1 is
     * shared by audio-stream media items and by any Result subtype the chain does not recognise.
     */
    private static final int TYPE_INFO_ITEM_AUDIO = -1;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SUGGESTION = 1;
    private static final int TYPE_AD_NATIVE = 2;
    private static final int TYPE_AD_IMAGE = 4;
    private static final int TYPE_CANCELED = 3;

    private Activity activity;
    /**
     * One reused instance, so setLoading can find and remove the same object it added earlier.
     */
    private CancelledResult loadingItem = new CancelledResult();

    /**
     * Holders read this list when a tap happens, so any direct change to it needs a notify call,
     * or positions and entries will disagree.
     */
    public ArrayList<Result> items = new ArrayList<>();

    /**
     * Must be assigned before any row is tapped, because every click handler calls it without a
     * null check.
     */
    public ItemActionListener listener;

    public SearchAdapter(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Appends after whatever rows are already present, including the loading row if one is
     * showing, and then rebinds the whole list.
     */
    public void addItems(ArrayList<Result> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry equal to the given item; if none matches, the list is unchanged
     * but a full rebind still happens.
     */
    public void removeItem(MediaModels.MediaItem mediaItem) {
        items.remove(mediaItem);
        notifyDataSetChanged();
    }

    /**
     * Removing first keeps at most one loading row and always puts it last: with [a, b, loading],
     * setLoading(true) gives [a, b] and then [a, b, loading] again, while setLoading(false) gives
     * [a, b].
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            items.remove(loadingItem);
            items.add(loadingItem);
        } else {
            items.remove(loadingItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the given entries into this adapter's own list, so later changes to the caller's list
     * have no effect here.
     */
    public void setItems(ArrayList<Result> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Result item = items.get(position);
        if(item instanceof MediaModels.MediaItem)
            return ((MediaModels.MediaItem) item).streamType == StreamType.AUDIO_STREAM ? TYPE_INFO_ITEM_AUDIO: TYPE_ITEM;
        else if (item instanceof MessageResult)
            return TYPE_SUGGESTION;
        else if (item instanceof EmptyResult)
            return TYPE_AD_NATIVE;
        else if (item instanceof CancelledResult)
            return TYPE_CANCELED;
        else if (item instanceof PendingResult)
            return TYPE_AD_IMAGE;
        else
            return TYPE_INFO_ITEM_AUDIO;
    }

    /**
     * The first argument receives a layout resource id, not a view type code, and the view is not
     * attached to parent, as RecyclerView requires.
     */
    private View inflateItem(int viewType, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(viewType, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_INFO_ITEM_AUDIO: {
                try {
                    // Uses the layout with buttons only when the configuration enables them. If
                    // reading the configuration throws, for example because it is not loaded yet,
                    // the layout with buttons is used instead.
                    if (AppState.getInstance().config.configuration.buttonsEnabled)
                        return new SearchViewHolder(inflateItem(R.layout.item_search_result_with_buttons, parent));
                    else
                        return new SearchViewHolder(inflateItem(R.layout.item_search_result, parent));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return new SearchViewHolder(inflateItem(R.layout.item_search_result_with_buttons, parent));
                }
            }
            // Non-audio media rows always use the layout without buttons, so their button fields
            // stay null.
            case TYPE_ITEM:
                return new SearchViewHolder(inflateItem(R.layout.item_search_result, parent));
            case TYPE_SUGGESTION:
                return new SuggestionViewHolder(inflateItem(R.layout.item_suggestion, parent));
            case TYPE_AD_NATIVE:
                return new NativeAdViewHolder(inflateItem(R.layout.item_ad_2, parent));
            case TYPE_CANCELED:
                return new LoadingViewHolder(inflateItem(R.layout.item_loading, parent));
            case TYPE_AD_IMAGE:
                return new ImageAdViewHolder(inflateItem(R.layout.item_img_ad, parent));
            default:
                return new EmptyViewHolder(inflateItem(R.layout.item_empty, parent));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only media and suggestion rows receive data here. Loading and ad rows get no
        // per-position data, and an ad holder keeps the ad it loaded when it was created, even
        // when it is recycled for another position.
        Result result = items.get(position);
        if(result instanceof MediaModels.MediaItem) {
            SearchViewHolder viewHolder = (SearchViewHolder) holder;
            MediaModels.MediaItem infoItem = (MediaModels.MediaItem) result;
            viewHolder.titleView.setText(infoItem.title);
            viewHolder.detailsView.setText(infoItem.details);
            viewHolder.itemDurationView.setText(infoItem.duration);
            // Requests the thumbnail resized to 160 by 80, with the dummy thumbnail shown while
            // loading and on failure.
            ImageLoader.with( activity).load(infoItem.thumbnailUrl).override(160,80)
                    .thumbnail(0.1f).placeholder(R.drawable.dummy_thumbnail)
                    .error(R.drawable.dummy_thumbnail).into(viewHolder.imageView);
            // Both branches set visibility, because a recycled holder may still carry the state of
            // the row it showed before.
            if(infoItem.streamType == StreamType.VIDEO_STREAM)
                viewHolder.itemHandle.setVisibility(View.GONE);
            else
                viewHolder.itemHandle.setVisibility(View.VISIBLE);
        } else if(result instanceof MessageResult) {
            SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;
            MessageResult suggestion = (MessageResult) result;
            viewHolder.queryView.setText(suggestion.message);
        } else if(result instanceof EmptyResult) {
            NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
            EmptyResult empty = (EmptyResult) result;
        } else if(result instanceof CancelledResult) {
            LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            CancelledResult pending = (CancelledResult) result;
        }

    }

    /**
     * Callbacks for row taps. onPlayClick gets the whole list and the tapped index, and hideUI is
     * true only for double taps.
     */
    public interface ItemActionListener
    {
        void onPlayClick(ArrayList<Result> items, int index, boolean hideUI);

        void onMusicClick(MediaModels.MediaItem mediaItem, int index);

        void onVideoClick(MediaModels.MediaItem infoItem, int index);

        void onItemMenuClick(Result result, View view);
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        LoadingViewHolder(View view) {
            super(view);
        }
    }

    class SearchViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.btn_music)
        LinearLayout btnMusic;
        @BindView(R.id.btn_play)
        LinearLayout btnPlay;
        @BindView(R.id.btn_video)
        LinearLayout btnVideo;

        @BindView(R.id.itemVideoTitleView)
        TextView titleView;
        @BindView(R.id.itemAdditionalDetails)
        TextView detailsView;
        @BindView(R.id.itemThumbnailView)
        ImageView imageView;
        @BindView(R.id.itemDurationView)
        TextView itemDurationView;
        @BindView(R.id.itemHandle)
        ImageView itemHandle;// for 3dot menu

        /**
         * Optional buttons get handlers only when the inflated layout has them. The row itself,
         * the long press and the menu handle are always wired, and the thumbnail watch action
         * depends on the configuration.
         */
        SearchViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            if(btnPlay != null)
            {
                // A single tap plays with the UI shown; a double tap plays with the UI hidden.
                btnPlay.setOnClickListener(new DoubleClickListener() {
                    @Override
                    public void onDoubleClick(View v)
                    {
                        listener.onPlayClick(items, getAdapterPosition(), true);
                    }

                    @Override
                    public void onSingleClick(View v)
                    {
                        listener.onPlayClick(items, getAdapterPosition(), false);
                    }
                });
            }
            if(btnMusic != null)
                btnMusic.setOnClickListener(view -> {
                    try
                    {
                        // The cast fails if the entry at this position is not a MediaItem, and
                        // that error, like any failure in the listener, is printed rather than
                        // thrown.
                        listener.onMusicClick((MediaModels.MediaItem) items.get(getAdapterPosition()), getAdapterPosition());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                });
            if(btnVideo != null) {
                try {
                    // The video button is shown and wired only when mp4Active is set; if reading
                    // the configuration throws, the button is hidden.
                    if(AppState.getInstance().config.configuration.mp4Active) {
                        btnVideo.setOnClickListener(view -> {
                            try
                            {
                                listener.onVideoClick((MediaModels.MediaItem) items.get(getAdapterPosition()), getAdapterPosition());
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        });
                        btnVideo.setVisibility(View.VISIBLE);
                    }
                    else
                        btnVideo.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    btnVideo.setVisibility(View.GONE);
                }
            }

            itemView.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v)
                {
                    listener.onPlayClick(items, getAdapterPosition(), true);
                }

                @Override
                public void onSingleClick(View v)
                {
                    listener.onPlayClick(items, getAdapterPosition(), false);
                }
            });
            // Returning true consumes the long press, so the single-tap handler does not also
            // fire. Taps that arrive while the row has no adapter position are ignored.
            itemView.setOnLongClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemMenuClick(items.get(getAdapterPosition()),v);
                return true;
            });
            // The thumbnail action exists only when the configuration is loaded, its type is 1 and
            // watching is enabled; the null check comes first so the later reads do not fail.
            if(AppState.getInstance().config != null && AppState.getInstance().config.type == 1
                    && AppState.getInstance().config.configuration.watchEnabled) {
                imageView.setOnClickListener(view -> {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    Result result = items.get(getAdapterPosition());
                    if(result instanceof MediaModels.MediaItem)
                    {
                        MediaModels.MediaItem infoItem = (MediaModels.MediaItem) result;
                        if(infoItem.streamType == StreamType.AUDIO_STREAM) {
                            // Inside MainActivity the video opens in place through showVideo; any
                            // other host activity starts WatchActivity with the item's URL.
                            if(activity != null) {
                                if (activity instanceof MainActivity)
                                    ((MainActivity)activity).showVideo(infoItem.url);
                                else
                                    WatchActivity.start(activity, infoItem.url);
                            }
                        }
                    }
                });
            }
            // Opens the item menu anchored on the handle; it is not shown for video-stream rows
            // because onBindViewHolder hides the handle.
            itemHandle.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemMenuClick(items.get(getAdapterPosition()), view);
            });
        }
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_query)
        TextView queryView;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // A tapped suggestion is reported as a normal play request with its own position, and
            // the listener decides what to do with it.
            itemView.setOnClickListener(view -> listener.onPlayClick(items, getAdapterPosition(), false));
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private Button refreshButton;
        private CheckBox videoOptionCheckBox;
        private TextView videoStatusView;
        private UnifiedNativeAd currentNativeAd;
        private LinearLayout contentLayout;

        NativeAdViewHolder(View itemView) {
            super(itemView);

            // content stays hidden until a native ad has been loaded
            contentLayout = itemView.findViewById(R.id.content);
            contentLayout.setVisibility(View.GONE);
            // Offline mode, or a missing or empty native ad unit id, leaves the row empty and
            // hidden with no request made.
            if(AppState.getInstance().offline)
                return;
            if (AppState.getInstance().config.ads.nativeAdUnitId == null || AppState.getInstance().config.ads.nativeAdUnitId.length() <= 0)
                return;
            AdLoader.Builder builder = new AdLoader.Builder(activity, AppState.getInstance().config.ads.nativeAdUnitId);
            // destroy() is called on any previously held ad before it is replaced. The cast below
            // requires the root of item_ad_2 to be a UnifiedNativeAdView.
            builder.forUnifiedNativeAd(nativeAd -> {
                if (currentNativeAd != null) {
                    currentNativeAd.destroy();
                }
                currentNativeAd = nativeAd;
                contentLayout.setVisibility(View.VISIBLE);
                bindNativeAd(nativeAd, (UnifiedNativeAdView) itemView);
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            builder.withNativeAdOptions(new NativeAdOptions.Builder().build());
            VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
            // Starts muted only when the checkbox exists and is checked; otherwise the video plays
            // with sound.
            videoOptionsBuilder.setStartMuted(videoOptionCheckBox != null && videoOptionCheckBox.isChecked());
            VideoOptions videoOptions = videoOptionsBuilder.build();
            NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
            adOptionsBuilder.setVideoOptions(videoOptions);
            builder.withNativeAdOptions(adOptionsBuilder.build());
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    if (refreshButton != null) {
                        refreshButton.setEnabled(true);
                    }
                }
            });
            // Each holder makes its own request once, at creation; the success callback above
            // shows and fills the content.
            builder.build().loadAd(new AdRequest.Builder().build());
            if (videoStatusView != null) {
                videoStatusView.setText("");
            }
        }

        /**
         * The asset views are registered with the ad view before they are filled. setNativeAd is
         * called only after the text, rating and visibility are set, so the ad view tracks the
         * finished layout.
         */
        private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
            adView.setMediaView((MediaView)adView.findViewById(R.id.ad_media));

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // The call-to-action, star rating and advertiser assets may each be null; their views
            // are hidden in that case and made visible otherwise, which also resets a view hidden
            // by an earlier ad.
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView())
                        .setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView())
                        .setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            adView.setNativeAd(nativeAd);

            VideoController m = nativeAd.getVideoController();
            // When the ad has video, the status text shows its aspect ratio with two decimals, so
            // a ratio of 1.7777 reads as 1.78:1.
            if (m.hasVideoContent()) {
                if (videoStatusView != null) {
                    videoStatusView.setText(String.format(Locale.getDefault(), "Video status: Ad contains a %.2f:1 video asset.", new Object[]{Float.valueOf(m.getAspectRatio())}));
                }
                // For this branch refresh is re-enabled in the callback onVideoEnd(), so the return below
                // skips the immediate re-enable.
                m.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        if (refreshButton != null) {
                            refreshButton.setEnabled(true);
                        }
                        if (videoStatusView != null) {
                            videoStatusView.setText("Video status: Video playback has ended.");
                        }
                        super.onVideoEnd();
                    }
                });
                return;
            }
            if (videoStatusView != null) {
                videoStatusView.setText("Video status: Ad does not contain a video asset.");
            }
            if (refreshButton != null) {
                refreshButton.setEnabled(true);
            }
        }

    }

    class ImageAdViewHolder extends RecyclerView.ViewHolder {
        private ImageView adImageView;

        /**
         * Loads the configured image ad URL once, at creation, so the configuration and its ads
         * section must already be available. A tap is reported as a play request at this row's
         * position.
         */
        public ImageAdViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                listener.onPlayClick(items, getAdapterPosition(), false);
            });
            adImageView = itemView.findViewById(R.id.img_ad);
            ImageLoader.with( activity).load(AppState.getInstance().config.ads.imageAdUrl)
                    .into(adImageView);
        }
    }
}
