/*
 * A static slot for one OkHttpClient, set by initOkHttpDataSource; a later call replaces the
 * earlier client.
 */
package com.evnelia.sharer.network;

import okhttp3.OkHttpClient;

/**
 * Keeps the HTTP client that media data sources load with. The player stand-in decodes nothing,
 * so nothing reads it yet.
 */
public class DataSourceProvider {
    private static OkHttpClient dataSourceClient;

    public static void initOkHttpDataSource(OkHttpClient client) {
        dataSourceClient = client;
    }
}
