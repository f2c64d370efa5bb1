/*
 * A Retrofit interface with a single form POST to register. It sends the package, extractor type,
 * media id, title, thumbnail, description, stream URL and size as form fields. The Completable
 * only signals success or failure.
 */
package com.evnelia.sharer.api.service;

import io.reactivex.Completable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Tells the save server (config api2.save_url) about a stream a web extractor found.
 */
public interface CacheService {

    @FormUrlEncoded
    @POST("register")
    Completable registerDownload(@Field("package") String packageName,
                                 @Field("extractor") String extractorType,
                                 @Field("id") String id,
                                 @Field("title") String title,
                                 @Field("thumbnail") String thumbnail,
                                 @Field("description") String description,
                                 @Field("url") String url,
                                 @Field("size") long fileSize);
}
