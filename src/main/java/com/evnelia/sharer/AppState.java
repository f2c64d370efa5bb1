/*
 * Holds state shared between screens through a lazily created singleton, and adds static helpers
 * for package checks, store links and stream URLs. The fields are plain public values that one
 * screen writes and others read. buildStreamUrl reads the stored config, so EntryActivity must
 * have loaded it first.
 */
package com.evnelia.sharer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evnelia.sharer.api.response.AppConfig;
import com.evnelia.sharer.api.response.Params;
import com.evnelia.sharer.download.DownloadTask;
import com.evnelia.sharer.media.StreamType;

/**
 * Process-wide state. EntryActivity fills config (or sets offline) and the two download folders
 * before MainActivity opens.
 */
public class AppState {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppState instance = null;

    /**
     * The app config loaded from the server; null while offline or before it is loaded.
     */
    public AppConfig config;
    /**
     * EntryActivity sets this to true when the config request fails and to false after a
     * successful load.
     */
    public boolean offline = false;
    /**
     * Folders (with a trailing separator) for downloaded music and videos. DownloadJob creates them
     * when it first writes into them.
     */
    public String musicDir;
    public String videoDir;
    /**
     * A download waiting for the storage permission; MainActivity starts it once granted.
     */
    public DownloadTask pendingDownload;
    public Params playbackInfo;

    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * True when the package is installed and enabled.
     */
    public static boolean isAppEnabled(String packageName, PackageManager packageManager) {
        try {
            // Flag 0 asks for no extra metadata. A missing package throws NameNotFoundException,
            // which maps to false.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the package's store page, or the web store page when no app handles market: links.
     */
    public static void openStoreListing(Activity activity, String packageName) {
        try {
            // Tries the market: scheme first, which only resolves when a store app can handle it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Falls back to the web listing when no activity handles market: links.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The conversion status URL of a video: the config's audio or video base URL plus the id.
     */
    public static String buildStreamUrl(StreamType type, String videoId, boolean noMimeCheck) {
        // Reads getInstance().config, which EntryActivity stores on a successful load. Example:
        // AUDIO_STREAM with id abc and noMimeCheck true gives audioUrl + "abc?nocheck=1".
        AppConfig.MediaUrls api = getInstance().config.api;
        return (type == StreamType.AUDIO_STREAM ? api.audioUrl : api.videoUrl) + videoId
                + (noMimeCheck ? "?nocheck=1" : "");
    }
}
