// Stand-in for OneSignal's OSNotificationOpenResult (SDK 3.x), written from the app's read result.a.a.f. Not the real
// SDK. Field a is the real `notification`.
package com.onesignal;

public class OSNotificationOpenResult {
    /** notification. */
    public OSNotification a;
}
