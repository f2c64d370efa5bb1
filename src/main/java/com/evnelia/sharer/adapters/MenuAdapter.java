/*
 * Shows a growing list of menu entries, each row showing only the item's name. Entries are
 * appended one at a time with addItem. A tap passes the tapped item and its position to the
 * listener set through setOnItemClickListener.
 */
package com.evnelia.sharer.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelia.sharer.R;
import com.evnelia.sharer.api.response.AppConfig;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.PlaylistItemHolder> {

    private ArrayList<AppConfig.AppSettings.ListItem> items;
    private Activity activity;
    private OnItemClickListener listener;

    public MenuAdapter(Activity activity) {
        this.items = new ArrayList<>();
        this.activity = activity;
    }


    /**
     * Appends at the end and redraws the whole list rather than only the new row; nothing here
     * removes or clears entries.
     */
    public void addItem(AppConfig.AppSettings.ListItem item) {
        this.items.add(item);
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public PlaylistItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistItemHolder(inflateItemView(R.layout.item_menu, parent));
    }

    @Override
    public void onBindViewHolder(PlaylistItemHolder holder, int position) {
        AppConfig.AppSettings.ListItem item = items.get(position);
        holder.text.setText(item.name);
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

        PlaylistItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Unlike ListAdapter, there is no check for a missing position: if the row has none,
            // items.get throws and the catch prints the trace, so the tap is dropped. With no
            // listener set, the tap is also ignored.
            itemView.setOnClickListener(v -> {
                try {
                    if (listener != null && items != null) {
                        listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AppConfig.AppSettings.ListItem item, int index);
    }
}
