// Stand-in for OneSignal's OSNotification (SDK 3.x), written from the app's read result.a.a.f. Not the real SDK.
// Field a is the real `payload`.
package com.onesignal;

public class OSNotification {
    /** payload. */
    public OSNotificationPayload a;
}
