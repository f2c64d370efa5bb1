/*
 * No-argument callback that EventBus.notifyListeners invokes on each registered listener.
 */
package com.evnelia.sharer.events;

public interface EventListener {
    void onEvent();
}
