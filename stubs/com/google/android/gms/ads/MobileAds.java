// Stand-in for Google Mobile Ads' MobileAds, written from the app's calls. Not the real SDK: there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** The stand-in ads need no set-up, so this does nothing. */
    public static void initialize(Context context, String appId) {
    }
}
