// Stand-in for the Volley variant the app calls: a small working replacement with only the
// members the app uses.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Factory for request queues.
 */
public final class Volley {

    private Volley() {
    }

    /**
     * Creates a queue with the given number of worker threads; call {@link RequestQueue#start()}
     * on it. The name labels its threads. The two flags are accepted for the callers' signature;
     * this replacement keeps no disk cache and ignores them.
     */
    public static RequestQueue newRequestQueue(Context context, String cacheName, int threads,
                                               boolean flag1, boolean flag2) {
        return new RequestQueue(cacheName, threads);
    }
}
