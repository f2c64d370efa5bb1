// Stand-in for the Consent SDK's ConsentInformation (com.google.ads.consent), written from the app's calls. Not the
// real SDK: no network. One instance per application. What it answers is what a test sets:
// setInEeaOrUnknownForTest(boolean) (default false: not in the EEA), setConsentStatus(ConsentStatus) (default UNKNOWN;
// the consent form stand-in also stores the user's choice here) and setUpdateErrorForTest(String) (default none).
// requestConsentInfoUpdate answers on the main looper: the stored status, or a failure for the set error or for a
// missing publisher id.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public class ConsentInformation {
    private static final Map<Context, ConsentInformation> INSTANCES = new WeakHashMap<>();

    private boolean inEeaOrUnknown;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private String updateError;
    /** The consent form showing in this application (see ConsentForm.getShownForm). */
    ConsentForm shownForm;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        Context app = context.getApplicationContext();
        ConsentInformation info = INSTANCES.get(app);
        if (info == null) {
            info = new ConsentInformation();
            INSTANCES.put(app, info);
        }
        return info;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateError != null) {
                listener.onFailedToUpdateConsentInfo(updateError);
                return;
            }
            for (String publisherId : publisherIds) {
                if (publisherId == null || publisherId.isEmpty()) {
                    listener.onFailedToUpdateConsentInfo("Invalid publisher id: " + publisherId);
                    return;
                }
            }
            listener.onConsentInfoUpdated(consentStatus);
        });
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        // Held only in memory in this stub, so it is lost with the process, while the Consent SDK
        // saves the status in the app's preferences.
        this.consentStatus = consentStatus;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    /** For tests: whether the user counts as in the EEA or of unknown location. */
    public void setInEeaOrUnknownForTest(boolean inEeaOrUnknown) {
        this.inEeaOrUnknown = inEeaOrUnknown;
    }

    /** For tests: makes every following consent info update fail with this text; null clears it. */
    public void setUpdateErrorForTest(String errorDescription) {
        this.updateError = errorDescription;
    }
}
