/*
 * Gson-bound extractor entry listed in AppConfig.Extractors under "mp4" or "mp3". Fields match
 * their keys, and timeout is a long that stays 0 when absent.
 */
package com.evnelia.sharer.media;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtractorConfig {

    @SerializedName("url")
    public String url;

    @SerializedName("js")
    public String js;

    @SerializedName("type")
    public String type;

    @SerializedName("allowed")
    public ArrayList<String> allowed;

    @SerializedName("checkMimeType")
    public boolean checkMimeType;

    @SerializedName("timeout")
    public long timeout;

    @SerializedName("opens")
    public String opens;

}
