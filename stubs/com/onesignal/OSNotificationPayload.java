// Stand-in for OneSignal's OSNotificationPayload (SDK 3.x), written from the app's read result.a.a.f. Not the real SDK.
// Field f is the real `launchURL`.
package com.onesignal;

public class OSNotificationPayload {
    /** launchURL. */
    public String f;
}
