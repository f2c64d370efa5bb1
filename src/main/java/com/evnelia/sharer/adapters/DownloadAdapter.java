/*
 * Shows a list of download tasks, one row per DownloadTask, with its title, an MP3 or MP4 tag, a
 * status text, and either a progress bar or a result icon. Callers change the list through
 * setItems, addItem, updateItem and removeItem. Each of these edits items and then tells
 * RecyclerView which rows to redraw. onBindViewHolder then maps the task's numeric status to text
 * and widget visibility, and tapping a row opens a menu dialog for that task in the hosting
 * activity.
 */
package com.evnelia.sharer.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelia.sharer.R;
import com.evnelia.sharer.dialogs.DownloadMenuItemListDialogFragment;
import com.evnelia.sharer.download.DownloadTask;
import com.evnelia.sharer.media.StreamType;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * Backing list in display order, with the newest first when it is filled by addItem; it is
     * public, so a change made to it directly is not drawn until one of the notify calls runs.
     */
    public ArrayList<DownloadTask> items;
    private AppCompatActivity activity;
    /**
     * The error and done icons are loaded once in the constructor, and the same Drawable is set on
     * every row that needs it.
     */
    private Drawable errorIcon;
    private Drawable doneIcon;

    public DownloadAdapter(AppCompatActivity activity) {
        this.items = new ArrayList<>();
        this.activity = activity;
        this.errorIcon = activity.getResources().getDrawable(R.drawable.ic_error_outline_black_24dp);
        this.doneIcon = activity.getResources().getDrawable(R.drawable.ic_done_all_black_24dp);

    }


    /**
     * Finds the row whose task id equals item's by a full scan, so with duplicate ids the last
     * match is replaced; if none matches, nothing happens. The whole list is redrawn, not just
     * that row.
     */
    public void updateItem(DownloadTask item) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                index = i;
            }
        }

        if (index >= 0) {
            items.set(index, item);
            notifyDataSetChanged();
        }
    }


    /**
     * Copies the given tasks into the existing list rather than keeping the caller's list, so
     * later changes to that list are not seen here.
     */
    public void setItems(ArrayList<DownloadTask> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(inflateItemView(R.layout.item_download, parent));
    }


    /**
     * Scans like updateItem, so with duplicate ids only the last match is removed;
     * notifyItemRemoved tells RecyclerView that just this one position went away, and the rows
     * after it move up by one.
     */
    public void removeItem(DownloadTask item) {

        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                index = i;
            }
        }

        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }


    /**
     * Inserts at position 0, so the newest task is shown first and every other row moves down one.
     */
    public void addItem(DownloadTask item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {

        DownloadTask item = items.get(position);

        holder.titleView.setText(item.ringtone.getKey());

        if (item.ringtone.getSourceType() == StreamType.AUDIO_STREAM) {
            holder.typeView.setText("MP3");

        } else {
            holder.typeView.setText("MP4");
        }


        String status;

        // Codes -2 and -1 show the error icon and 7 shows the done icon; every other code hides
        // the icon and shows the progress bar. Codes 5, 1, 2, 3 and unknown codes append the
        // percentage when progress is above zero, while 4 and 6 never do.
        switch (item.status) {
            case -2: {
                status = activity.getString(R.string.state_error);
                holder.progressView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(errorIcon);
                break;
            }
            case 5: {
                status = activity.getString(R.string.state_downloading);
                if (item.progress > 0) {
                    // The %% prints a literal percent sign before the number, so a state string S
                    // with progress 42 becomes "S - %42"; with progress 0 or less, the plain
                    // string is kept.
                    status = String.format(Locale.getDefault(), "%s - %%%d", status, item.progress);
                } else {
                    status = String.format(Locale.getDefault(), "%s", status);
                }
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            }

            case -1: {
                status = activity.getString(R.string.state_error);
                holder.progressView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(errorIcon);
                break;
            }

            case 7: {
                status = activity.getString(R.string.state_completed);
                holder.progressView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(doneIcon);
                break;
            }

            case 1: {
                status = activity.getString(R.string.state_queue);
                if (item.progress > 0) {
                    status = String.format(Locale.getDefault(), "%s - %%%d", status, item.progress);
                } else {
                    status = String.format(Locale.getDefault(), "%s", status);
                }
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            }

            case 4: {
                status = activity.getString(R.string.state_wait);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            }

            case 2: {
                status = activity.getString(R.string.state_preparing);
                if (item.progress > 0) {
                    status = String.format(Locale.getDefault(), "%s - %%%d", status, item.progress);
                } else {
                    status = String.format(Locale.getDefault(), "%s", status);
                }
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            }

            case 3: {
                status = activity.getString(R.string.state_converting);
                if (item.progress > 0) {
                    status = String.format(Locale.getDefault(), "%s - %%%d", status, item.progress);
                } else {
                    status = String.format(Locale.getDefault(), "%s", status);
                }
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            }

            case 6: {
                status = activity.getString(R.string.state_scanning);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            }

            // An unknown code gets the same wait text as 4, but unlike 4 it also appends the
            // progress.
            default:
                status = activity.getString(R.string.state_wait);
                if (item.progress > 0) {
                    status = String.format(Locale.getDefault(), "%s - %%%d", status, item.progress);
                } else {
                    status = String.format(Locale.getDefault(), "%s", status);
                }
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
        }

        holder.statusView.setText(status);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself; the parent is
     * passed only so that the row's layout parameters are resolved.
     */
    private View inflateItemView(int resId, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(resId, parent, false);
    }


    class DownloadViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleView;

        @BindView(R.id.status)
        TextView statusView;

        @BindView(R.id.type)
        TextView typeView;

        @BindView(R.id.icon)
        ImageView iconView;

        @BindView(R.id.progress)
        ProgressBar progressView;

        DownloadViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The task is looked up by the row's current adapter position at click time. If the
            // row has no position, items.get throws and the catch only prints the trace, so the
            // tap does nothing.
            itemView.setOnClickListener(v -> {
                try {
                    DownloadMenuItemListDialogFragment dialog = DownloadMenuItemListDialogFragment.newInstance(items.get(getAdapterPosition()), activity);
                    dialog.show(activity.getSupportFragmentManager(), "DOWNLOAD_ITEM_MENU");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
