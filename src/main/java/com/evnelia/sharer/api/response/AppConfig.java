/*
 * Gson model of the app configuration reply that ApiClient.ConfigRequest.getAppConfig returns.
 * Nested classes mirror nested JSON objects. A key absent from the reply leaves the Java default:
 * 0 for numbers, false for booleans and null for objects, strings and lists.
 */
package com.evnelia.sharer.api.response;

import com.google.gson.annotations.SerializedName;
import com.evnelia.sharer.media.ExtractorConfig;

import java.util.ArrayList;

/**
 * Gson binds by SerializedName. Renaming a Java field is harmless, but changing an annotation
 * string stops that key from parsing. Several names differ from their keys, as with "api2" to
 * apiV2, "tbz" to appInfo, "img_base_url" to thumbnailBase and "view" to frequency.
 */
public class AppConfig {

    @SerializedName("type")
    public int type;

    @SerializedName("configuration")
    public AppSettings configuration;

    @SerializedName("ads")
    public AdConfig ads;

    /**
     * An int, not a boolean, so the JSON value must be a number; it stays 0 when absent.
     */
    @SerializedName("proxy")
    public int proxy;

    @SerializedName("api")
    public MediaUrls api;

    /**
     * Its saveUrl becomes the base URL of ApiClient's download client, so this block must be
     * present before the cache service is first used.
     */
    @SerializedName("api2")
    public ApiEndpoints apiV2;

    @SerializedName("tbz")
    public UpdateInfo appInfo;

    @SerializedName("img_base_url")
    public String thumbnailBase;

    /**
     * Null when the "extractors" key is absent.
     */
    @SerializedName("extractors")
    public Extractors extractors;

    /**
     * "mp4" fills videoExtractors and "mp3" fills audioExtractors; a missing key leaves that list
     * null, not empty.
     */
    public static class Extractors {
        @SerializedName("mp4")
        public ArrayList<ExtractorConfig> videoExtractors;

        @SerializedName("mp3")
        public ArrayList<ExtractorConfig> audioExtractors;
    }

    /**
     * Read from the "tbz" key; passCode defaults to 0 when absent.
     */
    public static class UpdateInfo {

        @SerializedName("url")
        public String url;

        @SerializedName("pass")
        public int passCode;

        @SerializedName("package_name")
        public String packageName;

        @SerializedName("version_name")
        public String versionName;

    }

    /**
     * Endpoint strings are used as they stand; any absent key reads null, so readers must check a
     * field before use.
     */
    public static class ApiEndpoints {

        @SerializedName("url")
        public String url;

        @SerializedName("test_url")
        public String testUrl;

        @SerializedName("test_url2")
        public String testUrl2;

        @SerializedName("watch_url")
        public String watchUrl;

        @SerializedName("save_url")
        public String saveUrl;

        @SerializedName("hccv")
        public String hccvUrl;

        /**
         * "head1" and "head2" bind to header1 and header2.
         */
        @SerializedName("head1")
        public String header1;

        @SerializedName("head2")
        public String header2;

        @SerializedName("tcsrr")
        public String tcsrrUrl;

        @SerializedName("c")
        public String cUrl;

        @SerializedName("cs")
        public String csUrl;

        @SerializedName("slr")
        public String slrUrl;

        @SerializedName("isr")
        public String isrUrl;

        @SerializedName("cqeseq")
        public String cqeseqUrl;

    }

    /**
     * Bound from the "api" key; its "thumbnail" key fills thumbnailUrl, which is separate from the
     * top-level thumbnailBase.
     */
    public static class MediaUrls {

        @SerializedName("audio")
        public String audioUrl;

        @SerializedName("video")
        public String videoUrl;

        @SerializedName("thumbnail")
        public String thumbnailUrl;

    }

    /**
     * Bound from the "configuration" key; it holds switches, drawer lists, popups and dialog
     * texts, and any absent switch reads false.
     */
    public static class AppSettings {

        /**
         * Also built in code through ListItem(name) with the chained setSortOrder and setId. It
         * has no no-argument constructor, so Gson creates instances without running a constructor
         * or field initializers; sortOrder still ends at 0 because that is the int default.
         */
        public static class ListItem {

            /**
             * The JSON "id" goes into info, not into id. Gson skips the transient id, which also
             * keeps the two apart: Gson rejects a class that has two fields under one JSON name.
             */
            @SerializedName("id")
            public String info;
            /**
             * The drawer menu's own id; not read from the JSON.
             */
            public transient int id;

            @SerializedName("name")
            public String name;

            @SerializedName("img_url")
            public String imgUrl;

            /**
             * Not transient and not annotated, so Gson binds a JSON key named "sortOrder" to it.
             */
            public int sortOrder = 0;

            public ListItem(String name) {
                this.name = name;
            }

            public ListItem setSortOrder(int order) {
                sortOrder = order;
                return this;
            }

            public ListItem setId(int id) {
                this.id = id;
                return this;
            }

        }

        /**
         * Filled from "new_version"; "cancelable" binds to dismissible.
         */
        public static class SimpleDialog {

            @SerializedName("title")
            public String title;

            @SerializedName("cancelable")
            public boolean dismissible;

            @SerializedName("text")
            public String message;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("img_url")
            public String imgUrl;


            @SerializedName("negative_visible")
            public boolean negativeVisible;
        }

        /**
         * Same layout as SimpleDialog plus "package_name"; filled from "redirect".
         */
        public static class PackageDialog {

            @SerializedName("title")
            public String title;

            @SerializedName("cancelable")
            public boolean dismissible;

            @SerializedName("text")
            public String message;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("package_name")
            public String packageName;


            @SerializedName("negative_visible")
            public boolean negativeVisible;
        }

        /**
         * Filled from "external_player". Unlike the other dialogs, "text" binds to content and
         * "btn_negative" binds to rateText.
         */
        public static class PromoDialog {

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String content;

            @SerializedName("img_url")
            public String imageUrl;

            @SerializedName("btn_positive")
            public String confirmText;

            @SerializedName("btn_negative")
            public String rateText;

            @SerializedName("package_name")
            public String packageName;

        }

        // fullscreen pop-ups
        public static class Popup {

            /**
             * version stays 0 and operator stays null when absent from the JSON.
             */
            public static class PopupTarget {

                @SerializedName("type")
                public String operator;

                @SerializedName("than")
                public int version;

            }

            /**
             * Stays 0 when absent, so popups without an id all share 0.
             */
            @SerializedName("id")
            public int id;

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String message;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("cancelable")
            public boolean dismissible;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            /**
             * Popup has an implicit no-argument constructor, so Gson runs these initializers
             * first; a missing key keeps null here and false in the field below.
             */
            @SerializedName("if_pkg_not_exists")
            public String packageName = null;

            @SerializedName("if_not_premium")
            public boolean waitForAds = false;

            /**
             * "trigger_type" binds to action and "trigger_source" binds to target, while the JSON
             * "target" object fills versionRule below.
             */
            @SerializedName("trigger_type")
            public String action;

            @SerializedName("trigger_source")
            public String target;

            /**
             * Null when the key is absent, so readers must check it before reading operator or
             * version.
             */
            @SerializedName("target")
            public PopupTarget versionRule;

            @SerializedName("view")
            public String frequency;

            @SerializedName("negative_visible")
            public boolean negativeVisible;

        }

        /**
         * Null, not empty, when the key is absent.
         */
        @SerializedName("popups")
        public ArrayList<Popup> popups;

        @SerializedName("is_watch_enabled")
        public boolean watchEnabled;

        @SerializedName("are_buttons_enabled")
        public boolean buttonsEnabled;

        @SerializedName("is_mp4_active")
        public boolean mp4Active;

        @SerializedName("downloads_disabled")
        public boolean downloadsDisabled;

        @SerializedName("lists")
        public ArrayList<ListItem> lists;

        /**
         * "new_version_code" fills this int and "new_version" fills the updateDialog object below.
         */
        @SerializedName("new_version_code")
        public int latestVersionCode;

        @SerializedName("new_version")
        public SimpleDialog updateDialog;

        @SerializedName("external_player")
        public PromoDialog externalPlayer;

        @SerializedName("redirect")
        public PackageDialog redirect;

        @SerializedName("privacy_policy_url")
        public String privacyPolicyUrl;

    }

    /**
     * Bound from "ads". Several keys differ from their fields: "search" fills nativeAdUnitId,
     * "main" fills startupInterstitialId, "download" fills interstitialId and "id" fills appId.
     */
    public static class AdConfig {

        @SerializedName("banner")
        public String bannerId;

        @SerializedName("banner_img")
        public String bannerImageUrl;

        @SerializedName("banner_trigger_url")
        public String bannerClickUrl;

        @SerializedName("search")
        public String nativeAdUnitId;

        @SerializedName("search_img")
        public String imageAdUrl;

        @SerializedName("search_trigger_url")
        public String searchTriggerUrl;

        @SerializedName("main")
        public String startupInterstitialId;

        @SerializedName("id")
        public String appId;

        @SerializedName("download")
        public String interstitialId;

        @SerializedName("download_link")
        public String interstitialUrl;

        @SerializedName("download_ad_type")
        public String interstitialMode;
        
        /**
         * An int, so Gson fails on a fractional JSON value; it stays 0 when absent.
         */
        @SerializedName("download_interval")
        public int interstitialInterval;

        @SerializedName("publisher_id")
        public String publisherId;

    }

}
