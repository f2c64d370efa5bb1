/*
 * Gson-bound status reply that ApiClient.pollStatus reads. Because success defaults to false, a
 * reply without that key ends polling at once.
 */
package com.evnelia.sharer.api.response;

import com.google.gson.annotations.SerializedName;

public class DownloadStatus {

    @SerializedName("type")
    public String type;   // queued, download, error

    @SerializedName("status")
    public String status; // downloading, queued, processing, converting

    @SerializedName("url")
    public String url;

    @SerializedName("success")
    public boolean success = false;

    /**
     * Milliseconds passed to Thread.sleep before the next poll of url.
     */
    @SerializedName("timeout")
    public int timeout;

}
