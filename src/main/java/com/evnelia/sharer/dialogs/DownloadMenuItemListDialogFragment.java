/*
 * Shows a small menu for a DownloadTask passed in through the fragment arguments. onCreateView
 * reads the task back and titles the menu with the ringtone key. It then shows either the cancel
 * action or the remove action, depending on the task's status. Each action calls DownloadManager
 * with the task id and closes the dialog.
 */
package com.evnelia.sharer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.evnelia.sharer.R;
import com.evnelia.sharer.download.DownloadManager;
import com.evnelia.sharer.download.DownloadTask;

/**
 * The actions of one row of the downloads list: a running download (status 0 to 6) can be
 * cancelled, a finished (7) or failed (-1, -2) one removed from the list. DownloadManager tells
 * its listener, which takes the row out of the list.
 */
public class DownloadMenuItemListDialogFragment extends DialogFragment {

    /**
     * Argument key; the task travels as a Serializable so it survives the fragment being
     * recreated.
     */
    private static final String ARG_TASK = "task";

    /**
     * The activity is the one the caller shows the dialog in; the fragment uses its own context
     * once attached.
     */
    public static DownloadMenuItemListDialogFragment newInstance(DownloadTask task, AppCompatActivity activity) {
        DownloadMenuItemListDialogFragment fragment = new DownloadMenuItemListDialogFragment();
        Bundle args = new Bundle();
        // The task is passed through the arguments rather than a field because the system
        // recreates fragments with the no-argument constructor and restores only the Bundle.
        args.putSerializable(ARG_TASK, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_menu, container, false);
        DownloadTask task = (DownloadTask) getArguments().getSerializable(ARG_TASK);

        ((TextView) view.findViewById(R.id.download_menu_title)).setText(task.ringtone.getKey());

        // Statuses 0 to 6 count as running. For example, status 3 shows cancel, while 7, -1 or -2
        // show remove.
        boolean running = task.status >= 0 && task.status <= 6;
        View cancel = view.findViewById(R.id.download_menu_cancel);
        View remove = view.findViewById(R.id.download_menu_remove);
        cancel.setVisibility(running ? View.VISIBLE : View.GONE);
        remove.setVisibility(running ? View.GONE : View.VISIBLE);

        cancel.setOnClickListener(v -> {
            DownloadManager.cancel(task.getId());
            dismiss();
        });
        remove.setOnClickListener(v -> {
            DownloadManager.removeById(task.getId());
            dismiss();
        });
        return view;
    }
}
