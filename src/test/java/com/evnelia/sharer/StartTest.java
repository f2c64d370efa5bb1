/*
 * Checks the online start against the served catalog. The app state is not offline and holds the
 * served config, the drawer lists the online entries, and the first list's rows arrive under its
 * title.
 */
package com.evnelia.sharer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.sharer.player.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void startsOnlineWithServerConfigAndShowsFirstList() throws Exception {
        MainActivity main = startApp();

        assertFalse(AppState.getInstance().offline);
        assertEquals(1, AppState.getInstance().config.type);

        RecyclerView menu = main.findViewById(R.id.menu_list);
        List<String> entries = texts(menu);
        assertEquals("Home", entries.get(0));
        assertTrue(entries.toString(), entries.contains(main.getString(R.string.favourites)));
        // home, lists, favourites, musics, videos, all music, rate, share, contact, privacy
        assertTrue(menu.getAdapter().getItemCount() >= 10);

        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // The rows arrive after startApp returns, so this polls for a known row rather than
        // reading them at once.
        waitFor("first list rows", () -> texts(rows).contains("Morning Light Over the Harbor"));
        assertEquals("Top songs", main.getTitle().toString());
    }
}
