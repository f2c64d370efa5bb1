// Stand-in for OneSignal's OSNotificationPayload (SDK 3.x), written from the app's read
// result.notification.payload.launchURL. Not the real SDK.
package com.onesignal;

public class OSNotificationPayload {
    public String launchURL;
}
