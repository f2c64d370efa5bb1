// Stand-in for OneSignal's SDK 3.x entry point (com.onesignal.OneSignal), written from the app's calls. Not the real
// SDK: no network and no push. init keeps the opened-notification handler; a test opens a notification with
// openNotificationForTest(launchUrl), which hands the handler a result carrying that launch URL.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** For tests: the user opens a notification whose launch URL is launchUrl. Does nothing before init. */
    public static void openNotificationForTest(String launchUrl) {
        NotificationOpenedHandler handler = openedHandler;
        if (handler == null) {
            return;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.launchURL = launchUrl;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        handler.notificationOpened(result);
    }

    public enum OSInFocusDisplayOption {
        None,
        InAppAlert,
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;

        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /** No subscription exists in the stand-in. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        /** From now on opened notifications go to this builder's handler. */
        public void init() {
            OneSignal.openedHandler = openedHandler;
        }
    }
}
