/*
 * A single Retrofit GET whose full address is passed in; the Flowable emits the parsed
 * DownloadStatus.
 */
package com.evnelia.sharer.api.service;

import com.evnelia.sharer.api.response.DownloadStatus;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Conversion status of one media id; url is absolute (AppState.buildStreamUrl or the url of a
 * queued DownloadStatus).
 */
public interface StatusService {

    @GET
    Flowable<DownloadStatus> getStatus(@Url String url);
}
