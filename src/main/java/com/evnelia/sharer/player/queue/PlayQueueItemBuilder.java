/*
 * Binds one queue row. Text and thumbnail come from the AudioLoader, and fresh click, long-click
 * and touch handlers are set on every bind, so a recycled row acts for its present item. The
 * handlers read the listener field when they fire, so setting or clearing it reaches rows already
 * bound.
 */
package com.evnelia.sharer.player.queue;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.evnelia.sharer.R;
import com.evnelia.sharer.util.ImageLoader;
import com.evnelia.sharer.util.TimeFormat;

/**
 * Fills a play queue row from its item and routes the row's taps, long presses and handle drags to
 * the selection listener. Without a listener the row reacts to nothing.
 */
public class PlayQueueItemBuilder {

    public interface OnSelectedListener {
        void onSelected(AudioLoader item, View view);

        void onLongClicked(AudioLoader item, View view);

        void onStartDrag(PlayQueueItemHolder viewHolder);
    }

    private OnSelectedListener onSelectedListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void buildItem(final PlayQueueItemHolder holder, final AudioLoader item) {
        holder.itemTitle.setText(item.getTitle());
        holder.itemArtist.setText(item.getArtist());
        // The length is known once the item's stream has been resolved.
        holder.itemDuration.setText(item.getDuration() > 0 ? TimeFormat.formatDuration((int) item.getDuration()) : "");
        ImageLoader.with(holder.itemView.getContext())
                .load(item.getUrl())
                .placeholder(R.drawable.dummy_thumbnail)
                .error(R.drawable.dummy_thumbnail)
                .into(holder.itemThumbnail);

        holder.itemView.setOnClickListener(view -> {
            if (onSelectedListener != null)
                onSelectedListener.onSelected(item, view);
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (onSelectedListener != null)
                onSelectedListener.onLongClicked(item, view);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        holder.itemHandle.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onSelectedListener != null)
                onSelectedListener.onStartDrag(holder);
            // Returning false leaves the touch unconsumed, so the handle's other touch handling
            // still gets the event.
            return false;
        });
    }
}
