/*
 * Constructing one has a single effect, the EventBus.getInstance() call; the returned instance is
 * not kept, so the object holds no state.
 */
package com.evnelia.sharer.util;

import com.evnelia.sharer.events.EventBus;

/**
 * Created by each InfoItemsFragment constructor. A fragment can be rebuilt by the system before
 * any activity code of the app runs, and its rows send messages through EventBus, so this makes
 * sure the EventBus instance exists.
 */
public class Initializer {

    public Initializer() {
        EventBus.getInstance();
    }
}
