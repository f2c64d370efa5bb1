package com.evnelia.sharer.api.response;

import com.google.gson.annotations.SerializedName;
import com.evnelia.sharer.media.ExtractorConfig;

import java.util.ArrayList;

/**
 * Gson binds by SerializedName. Renaming a Java field is harmless, but changing an annotation
 * string stops that key from parsing. Several names differ from their keys, as with "api2" to
 * apiV2, "tbz" to updateInfo, "external_player" to promoDialog and "redirect" to packageDialog.
 */
public class AppConfig {

    @SerializedName("type")
    public int type;

    @SerializedName("configuration")
    public AppSettings configuration;

    @SerializedName("ads")
    public AdConfig ads;

    @SerializedName("proxy")
    public int proxy;

    @SerializedName("api")
    public MediaUrls api;

    @SerializedName("api2")
    public ApiEndpoints apiV2;

    @SerializedName("tbz")
    public UpdateInfo updateInfo;

    @SerializedName("img_base_url")
    public String imgBaseUrl;

    @SerializedName("extractors")
    public Extractors extractors;

    /**
     * Either list is null when its key is absent from the JSON.
     */
    public static class Extractors {
        @SerializedName("mp4")
        public ArrayList<ExtractorConfig> mp4;

        @SerializedName("mp3")
        public ArrayList<ExtractorConfig> mp3;
    }

    /**
     * Read from the "tbz" key; pass defaults to 0 when absent.
     */
    public static class UpdateInfo {

        @SerializedName("url")
        public String url;

        @SerializedName("pass")
        public int pass;

        @SerializedName("package_name")
        public String packageName;

        @SerializedName("version_name")
        public String versionName;

    }

    /**
     * All endpoints are plain strings. saveUrl becomes the base URL of ApiClient's download
     * client, so it must be a valid absolute URL when that client is first built.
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

    public static class MediaUrls {

        @SerializedName("audio")
        public String audioUrl;

        @SerializedName("video")
        public String videoUrl;

        @SerializedName("thumbnail")
        public String thumbnailUrl;

    }

    public static class AppSettings {

        public static class ListItem {

            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            @SerializedName("img_url")
            public String imgUrl;

            /**
             * Has no SerializedName, so Gson matches it by the key "sortOrder". It stays 0 when
             * absent.
             */
            public int sortOrder = 0;

            /**
             * With no no-argument constructor, Gson builds instances without calling this one.
             */
            public ListItem(String name) {
                this.name = name;
            }

            /**
             * Returns this for chaining.
             */
            public ListItem setSortOrder(int order) {
                sortOrder = order;
                return this;
            }

        }

        public static class SimpleDialog {

            @SerializedName("title")
            public String title;

            @SerializedName("cancelable")
            public boolean cancelable;

            @SerializedName("text")
            public String text;

            @SerializedName("btn_positive")
            public String positiveButton;

            @SerializedName("btn_negative")
            public String negativeButton;

            @SerializedName("img_url")
            public String imgUrl;

        }

        public static class PackageDialog {

            @SerializedName("title")
            public String title;

            @SerializedName("cancelable")
            public boolean cancelable;

            @SerializedName("text")
            public String text;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String positiveButton;

            @SerializedName("btn_negative")
            public String negativeButton;

            @SerializedName("package_name")
            public String packageName;

        }

        public static class PromoDialog {

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String positiveButton;

            @SerializedName("btn_negative")
            public String negativeButton;

            @SerializedName("package_name")
            public String packageName;

        }

        // fullscreen pop-ups
        public static class Popup {

            /**
             * than stays 0 and type stays null when absent from the JSON.
             */
            public static class PopupTarget {

                @SerializedName("type")
                public String type;

                @SerializedName("than")
                public int than;

            }

            @SerializedName("id")
            public int id;

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("cancelable")
            public boolean cancelable;

            @SerializedName("btn_positive")
            public String positiveButton;

            @SerializedName("btn_negative")
            public String negativeButton;

            /**
             * Stays null when the key is absent.
             */
            @SerializedName("if_pkg_not_exists")
            public String ifPkgNotExists = null;

            /**
             * Stays false when the key is absent.
             */
            @SerializedName("if_not_premium")
            public boolean ifNotPremium = false;

            @SerializedName("trigger_type")
            public String triggerType;

            @SerializedName("trigger_source")
            public String triggerSource;

            @SerializedName("target")
            public PopupTarget target;

            @SerializedName("view")
            public String view;

        }

        @SerializedName("popups")
        public ArrayList<Popup> popups;

        @SerializedName("is_watch_enabled")
        public boolean watchEnabled;

        @SerializedName("are_buttons_enabled")
        public boolean buttonsEnabled;

        @SerializedName("is_mp4_active")
        public boolean mp4Active;

        @SerializedName("lists")
        public ArrayList<ListItem> lists;

        @SerializedName("new_version_code")
        public int newVersionCode;

        @SerializedName("new_version")
        public SimpleDialog newVersionConfig;

        @SerializedName("external_player")
        public PromoDialog promoDialog;

        @SerializedName("redirect")
        public PackageDialog packageDialog;

        @SerializedName("privacy_policy_url")
        public String privacyPolicyUrl;

    }

    public static class AdConfig {

        @SerializedName("banner")
        public String banner;

        @SerializedName("banner_img")
        public String bannerImg;

        @SerializedName("banner_trigger_url")
        public String bannerTriggerUrl;

        @SerializedName("search")
        public String search;

        @SerializedName("search_img")
        public String searchImg;

        @SerializedName("search_trigger_url")
        public String searchTriggerUrl;

        @SerializedName("main")
        public String main;

        @SerializedName("id")
        public String id;

        @SerializedName("download")
        public String download;

        @SerializedName("download_link")
        public String downloadLink;

        @SerializedName("download_ad_type")
        public String downloadAdType;
        
        /**
         * Defaults to 0 when absent from the JSON.
         */
        @SerializedName("download_interval")
        public int downloadInterval;

        @SerializedName("publisher_id")
        public String publisherId;

    }

}
