package com.meldavo.imagesmanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.MemoryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen's side of the list image service: owns the screen's bitmap cache and follows its
 * lifecycle. Loads asked for while the screen is paused wait until it resumes; once it is
 * destroyed, no load is started and the cache is cleared.
 */
public class ImageServiceActivityComponent {

    private Activity activity;
    private MemoryCache memoryCache;
    private boolean paused;
    private boolean destroyed;
    private List<PendingLoad> loadsWaitingForResume = new ArrayList<PendingLoad>();

    public ImageServiceActivityComponent(Activity activity, MemoryCache memoryCache) {
        this.activity = activity;
        this.memoryCache = memoryCache;
    }

    public void onCreate(Bundle savedInstanceState) {
        paused = false;
        destroyed = false;
    }

    public void onResume() {
        paused = false;
        List<PendingLoad> waiting = loadsWaitingForResume;
        loadsWaitingForResume = new ArrayList<PendingLoad>();
        for (PendingLoad load : waiting) {
            loadImage(load.url, load.handler);
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        destroyed = true;
        loadsWaitingForResume.clear();
        memoryCache.clear();
    }

    public Activity getActivity() {
        return activity;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Loads the image in the background; the result goes to the handler as LoadImageManager
     * reports it. Bitmaps are kept in this screen's cache, not in LoadImageManager's.
     */
    void loadImage(String url, Handler handler) {
        if (destroyed) {
            return;
        }
        if (paused) {
            loadsWaitingForResume.add(new PendingLoad(url, handler));
            return;
        }
        LoadImageManager.loadImage(activity, url, handler, 0, false);
    }

    private static class PendingLoad {
        final String url;
        final Handler handler;

        PendingLoad(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }
    }
}
