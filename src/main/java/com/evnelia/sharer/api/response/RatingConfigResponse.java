/*
 * Gson-bound reply of ConfigRequest.getConfig. Rating texts sit under the "configuration" key,
 * with one message per star count from "rating_message_1" to "rating_message_5".
 */
package com.evnelia.sharer.api.response;

import com.google.gson.annotations.SerializedName;

public class RatingConfigResponse {

    @SerializedName("configuration")
    public RatingConfig configuration;

    public static class RatingConfig {

        @SerializedName("rating_text_all")
        public String text;
        @SerializedName("rating_text_again_low")
        public String reminderText;

        @SerializedName("rating_message_1")
        public String oneStarText;
        @SerializedName("rating_message_2")
        public String twoStarText;
        @SerializedName("rating_message_3")
        public String threeStarText;
        @SerializedName("rating_message_4")
        public String fourStarText;
        @SerializedName("rating_message_5")
        public String fiveStarText;

        /**
         * Stays false when the key is absent.
         */
        @SerializedName("rating_enabled")
        public boolean enabled;

    }
}
