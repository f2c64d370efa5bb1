/*
 * Gson-bound reply of ConfigRequest.fetchItems; absent keys leave success false and items null.
 */
package com.evnelia.sharer.api.response;

import com.google.gson.annotations.SerializedName;
import com.evnelia.sharer.util.MediaModels;

import java.util.ArrayList;

public class ItemsResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("items")
    public ArrayList<MediaModels.MediaItem> items;
}
