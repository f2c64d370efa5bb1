// Stand-in for OneSignal's SDK 3.x entry point (com.onesignal.OneSignal), written from the app's calls. Not the real
// SDK: no network and no push. init keeps the opened-notification handler; a test opens a notification with
// openNotificationForTest(launchUrl), which hands the handler a result carrying that launch URL. The obfuscated names
// the app calls: n(Context) = startInit(Context), Builder.a(boolean) = unsubscribeWhenNotificationsAreDisabled(boolean),
// Builder.a(handler) = setNotificationOpenedHandler(handler), Builder.a() = init().
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    /** startInit(Context). */
    public static Builder n(Context context) {
        return new Builder();
    }

    /** For tests: the user opens a notification whose launch URL is launchUrl. Does nothing before init. */
    public static void openNotificationForTest(String launchUrl) {
        NotificationOpenedHandler handler = openedHandler;
        if (handler == null) {
            return;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.f = launchUrl;
        OSNotification notification = new OSNotification();
        notification.a = payload;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.a = notification;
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

        /** unsubscribeWhenNotificationsAreDisabled(boolean): no subscription exists in the stand-in. */
        public Builder a(boolean unsubscribe) {
            return this;
        }

        /** setNotificationOpenedHandler(handler). */
        public Builder a(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        /** init(): from now on opened notifications go to this builder's handler. */
        public void a() {
            OneSignal.openedHandler = openedHandler;
        }
    }
}
