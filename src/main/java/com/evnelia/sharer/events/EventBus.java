/*
 * Process-wide singleton holding a list of change listeners and at most one message sink.
 * getInstance must run before addListener, removeListener, notifyListeners or setSink, since these
 * use instance without a null check. The sink methods check for null and do nothing when there is
 * no instance or sink.
 */
package com.evnelia.sharer.events;

import java.util.ArrayList;

public class EventBus {
    private ArrayList<EventListener> listeners = new ArrayList<>();
    private static EventBus instance = null;
    private MessageSink sink;


    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public static void addListener(EventListener listener) {
        // Duplicates are skipped, so a listener registered twice is notified only once.
        if (!instance.listeners.contains(listener)) {
            instance.listeners.add(listener);
        }
    }

    public static void removeListener(EventListener listener) {
        instance.listeners.remove(listener);
    }

    public static void notifyListeners() {
        // Iterates the live list, so listeners must not register or unregister from inside
        // onEvent.
        for (EventListener listener : instance.listeners) {
            listener.onEvent();
        }
    }

    public static void setSink(MessageSink sink) {
        // Replaces any earlier sink, since only one is kept.
        instance.sink = sink;
    }

    public static void clearSink() {
        if (instance != null) {
            instance.sink = null;
        }
    }

    public static void hideSink() {
        if (instance != null && instance.sink != null) {
            instance.sink.dismiss();
        }
    }

    public static void showMessage(String message) {
        if (instance != null && instance.sink != null) {
            // The one-argument form goes to showQuery; the titled form goes to showWithTitle.
            instance.sink.showQuery(message);
        }
    }

    public static void showMessage(String title, String message) {
        if (instance != null && instance.sink != null) {
            instance.sink.showWithTitle(title, message);
        }
    }

    public interface MessageSink {
        void showQuery(String message);
        void showWithTitle(String title, String message);
        void dismiss();
    }

}
