// Stand-in for OneSignal's OSNotificationOpenResult (SDK 3.x), written from the app's read
// result.notification.payload.launchURL. Not the real SDK.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
