// Stand-in for the Consent SDK's ConsentInfoUpdateListener (com.google.ads.consent), written from the app's calls.
// Not the real SDK.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
