package com.evnelia.sharer.api.service;

/**
 * Created on the api client by ApiClient; the app calls no ads endpoint (ad ids come with the app
 * config).
 */
public interface AdsService {
}
