// Stand-in for OneSignal's OSNotification (SDK 3.x), written from the app's read
// result.notification.payload.launchURL. Not the real SDK.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
