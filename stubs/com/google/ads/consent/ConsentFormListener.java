// Stand-in for the Consent SDK's ConsentFormListener (com.google.ads.consent), written from the app's calls. Not the
// real SDK. The obfuscated names the app overrides: a() = onConsentFormLoaded(), b() = onConsentFormOpened().
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** onConsentFormLoaded(). */
    public void a() {
    }

    /** onConsentFormOpened(). */
    public void b() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
