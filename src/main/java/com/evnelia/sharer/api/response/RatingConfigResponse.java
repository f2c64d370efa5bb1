package com.evnelia.sharer.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Only the nested "configuration" object is read.
 */
public class RatingConfigResponse {

    @SerializedName("configuration")
    public RatingConfig configuration;

    public static class RatingConfig {

        @SerializedName("rating_text_all")
        public String textAll;
        @SerializedName("rating_text_again_low")
        public String textAgainLow;

        @SerializedName("rating_message_1")
        public String message1;
        @SerializedName("rating_message_2")
        public String message2;
        @SerializedName("rating_message_3")
        public String message3;
        @SerializedName("rating_message_4")
        public String message4;
        @SerializedName("rating_message_5")
        public String message5;

        /**
         * Defaults to false when the key is missing.
         */
        @SerializedName("rating_enabled")
        public boolean enabled;

    }
}
