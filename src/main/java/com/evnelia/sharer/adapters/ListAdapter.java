/*
 * Shows a list of configured list items, each row with the item's name and an image loaded from
 * its imgUrl through ImageLoader. setItems replaces the content and redraws every row. A tap on a
 * row is passed, with the item and its position, to the listener set through
 * setOnItemClickListener.
 */
package com.evnelia.sharer.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelia.sharer.R;
import com.evnelia.sharer.api.response.AppConfig;
import com.evnelia.sharer.util.ImageLoader;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.PlaylistItemHolder> {

    /**
     * Filled only through setItems, which copies the entries, so the caller's list can change
     * without affecting the rows shown.
     */
    private ArrayList<AppConfig.AppSettings.ListItem> items;
    private Activity activity;
    private OnItemClickListener listener;

    public ListAdapter(Activity activity) {
        this.items = new ArrayList<>();
        this.activity = activity;
    }


    public void setItems(ArrayList<AppConfig.AppSettings.ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public PlaylistItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistItemHolder(inflateItemView(R.layout.item_playlist, parent));
    }


    /**
     * Can be set or replaced at any time; each click reads the field anew, and null turns clicks
     * off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(PlaylistItemHolder holder, int position) {
        AppConfig.AppSettings.ListItem item = items.get(position);
        holder.text.setText(item.name);

        // Passes the item's imgUrl to ImageLoader, with the dummy thumbnail as both the
        // placeholder and the error drawable, and targets this row's ImageView.
        ImageLoader.with(activity)
                .load(item.imgUrl)
                .thumbnail(0.1f)
                .placeholder(R.drawable.dummy_thumbnail)
                .error(R.drawable.dummy_thumbnail)
                .into(holder.img);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    private View inflateItemView(int resId, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(resId, parent, false);
    }


    class PlaylistItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text)
        TextView text;

        @BindView(R.id.img)
        ImageView img;

        PlaylistItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The click is dropped while no listener is set, and while the row has no position
            // (the list was redrawn and is not laid out yet). The position is read at click time.
            itemView.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    /**
     * index is the row's adapter position when it was tapped, which matches the item's place in
     * the list given last to setItems.
     */
    public interface OnItemClickListener {
        void onItemClick(AppConfig.AppSettings.ListItem item, int index);
    }
}
