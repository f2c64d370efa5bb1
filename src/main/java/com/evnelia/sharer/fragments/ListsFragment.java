/*
 * Inflates the lists layout, then in onViewCreated sets up a vertical RecyclerView whose
 * ListAdapter holds the list entries from the loaded config. A tap passes the item's name and info
 * to MainActivity.showItems, and does so only when the host activity is a MainActivity.
 */
package com.evnelia.sharer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.sharer.AppState;
import com.evnelia.sharer.R;
import com.evnelia.sharer.adapters.ListAdapter;
import com.evnelia.sharer.api.response.AppConfig;
import com.evnelia.sharer.player.MainActivity;

import java.util.ArrayList;

/**
 * Shows the configured lists; a tap opens that list's items.
 */
public class ListsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.listsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the activity as its context; the fragment is attached while
        // onViewCreated runs, so getActivity() is not null here.
        ListAdapter adapter = new ListAdapter(getActivity());
        adapter.setOnItemClickListener((item, index) -> {
            // Guards against another kind of host activity and against a null activity after
            // detachment, because instanceof is false for null.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showItems(item.name, item.info);
            }
        });
        recyclerView.setAdapter(adapter);
        // Gson leaves lists null when the config has no "lists" key.
        ArrayList<AppConfig.AppSettings.ListItem> lists = AppState.getInstance().config.configuration.lists;
        if (lists != null) {
            adapter.setItems(lists);
        }
    }
}
