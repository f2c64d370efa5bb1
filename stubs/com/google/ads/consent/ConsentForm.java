// Stand-in for the Consent SDK's ConsentForm (com.google.ads.consent), written from the app's calls. Not the real SDK:
// no web page. load() answers on the main looper (loaded, or an error without a privacy policy URL);
// show() marks the form shown (getShownForm(context) returns it) and tells the listener it opened. The user's choice
// comes from a test: closeForTest(status, userPrefersAdFree).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final ConsentInformation information;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean adFreeOption;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        this.information = ConsentInformation.getInstance(builder.context);
        this.privacyUrl = builder.privacyUrl;
        this.listener = builder.listener;
        this.adFreeOption = builder.adFreeOption;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (privacyUrl == null) {
                if (listener != null) {
                    listener.onConsentFormError("No privacy policy URL");
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onConsentFormLoaded();
            }
        });
    }

    /** Only a loaded form is shown. */
    public void show() {
        if (!loaded) {
            return;
        }
        information.shownForm = this;
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    /** For tests: the consent form showing in this application, or null. */
    public static ConsentForm getShownForm(Context context) {
        return ConsentInformation.getInstance(context).shownForm;
    }

    /**
     * For tests: the user closes this shown form with a choice. The status is stored in ConsentInformation;
     * userPrefersAdFree counts only when the form offered the ad-free option.
     */
    public void closeForTest(ConsentStatus status, boolean userPrefersAdFree) {
        if (information.shownForm != this) {
            return;
        }
        information.shownForm = null;
        information.setConsentStatus(status);
        if (listener != null) {
            listener.onConsentFormClosed(status, userPrefersAdFree && adFreeOption);
        }
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean adFreeOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored in this stub, as is withNonPersonalizedAdsOption, while the Consent SDK records
         * each option and offers it as a choice on the form.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            this.adFreeOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
