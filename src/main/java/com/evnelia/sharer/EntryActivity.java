/*
 * The launch screen, which prepares AppState and then hands off to MainActivity. onCreate sets the
 * two download folders under the public Music and Movies directories. It then requests the app
 * config on an IO thread and receives the answer on the main thread. Both success and failure set
 * the offline flag to match, open MainActivity and finish this activity. The subscription is kept
 * so that onDestroy can cancel a request still in flight.
 */
package com.evnelia.sharer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.evnelia.sharer.api.ApiClient;
import com.evnelia.sharer.events.EventBus;
import com.evnelia.sharer.player.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * The launcher. It loads the app config into AppState and opens MainActivity; when the config
 * can't be loaded, MainActivity opens in offline mode. Opening a notification starts it again.
 */
public class EntryActivity extends Activity {
    /**
     * Held so onDestroy can dispose of the config request if the activity goes away before the
     * request finishes.
     */
    private Disposable configDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PlayerActivity.onCreate adds itself to EventBus, which needs the instance to exist.
        EventBus.getInstance();

        AppState state = AppState.getInstance();
        // The app name becomes the folder name, for example Music/<app name>/ for audio.
        String folder = getString(R.string.app_name);
        state.musicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                folder).getPath() + File.separator;
        state.videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                folder).getPath() + File.separator;

        // The language string from resources selects a localised config.
        configDisposable = ApiClient.ConfigRequest.getAppConfig(getString(R.string.lang))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    state.config = config;
                    state.offline = false;
                    openMain();
                }, e -> {
                    e.printStackTrace();
                    state.offline = true;
                    openMain();
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate did not reach the subscribe call.
        if (configDisposable != null && !configDisposable.isDisposed()) {
            configDisposable.dispose();
        }
    }
}
