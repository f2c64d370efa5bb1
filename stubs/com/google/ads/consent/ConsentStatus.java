// Stand-in for the Consent SDK's ConsentStatus (com.google.ads.consent), written from the app's calls. Not the real SDK.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
