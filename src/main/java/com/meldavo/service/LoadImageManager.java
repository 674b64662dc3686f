package com.meldavo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from http(s) URLs or local files on background threads and keeps them in a shared
 * memory cache. The result is posted to the caller's handler: what=102 with the Bitmap as obj on
 * success, what=101 on failure; arg1 carries the caller's request id.
 */
public class LoadImageManager {

    public static final int MESSAGE_LOAD_FAILED = 101;
    public static final int MESSAGE_LOADED = 102;

    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    /** An eighth of the heap, counted in kilobytes. */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };

    /** Daemon threads, so pending loads never keep the process alive. */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "LoadImageManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Requests waiting for a download already running, by URL. */
    private static final Map<String, List<Request>> pendingRequests = new HashMap<String, List<Request>>();

    private LoadImageManager() {
    }

    /**
     * Returns the bitmap at once when useCache is set and it is in the memory cache. Otherwise
     * returns null and loads it in the background, reporting to the handler (which may be null).
     *
     * @param requestId handed back in the message's arg1, so a handler can tell its requests apart
     * @param useCache whether the shared memory cache is read and the loaded bitmap put into it
     */
    public static Bitmap loadImage(Context context, final String url, Handler handler, int requestId, boolean useCache) {
        if (TextUtils.isEmpty(url)) {
            sendResult(new Request(handler, requestId, useCache), null);
            return null;
        }
        if (useCache) {
            Bitmap cached = getCachedBitmap(url);
            if (cached != null) {
                return cached;
            }
        }

        synchronized (pendingRequests) {
            List<Request> waiting = pendingRequests.get(url);
            if (waiting != null) {
                // The same image is already being loaded: wait for that download.
                waiting.add(new Request(handler, requestId, useCache));
                return null;
            }
            waiting = new ArrayList<Request>();
            waiting.add(new Request(handler, requestId, useCache));
            pendingRequests.put(url, waiting);
        }

        final Context appContext = context != null ? context.getApplicationContext() : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decodeBitmap(appContext, url);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                List<Request> waiting;
                synchronized (pendingRequests) {
                    waiting = pendingRequests.remove(url);
                }
                if (waiting == null) {
                    return;
                }
                if (bitmap != null) {
                    for (Request request : waiting) {
                        if (request.useCache) {
                            memoryCache.put(url, bitmap);
                            break;
                        }
                    }
                }
                for (Request request : waiting) {
                    sendResult(request, bitmap);
                }
            }
        });
        return null;
    }

    /**
     * A bitmap a caller recycled is dropped from the cache instead of being handed out again.
     */
    private static Bitmap getCachedBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null && bitmap.isRecycled()) {
            memoryCache.remove(url);
            bitmap = null;
        }
        return bitmap;
    }

    private static void sendResult(Request request, Bitmap bitmap) {
        if (request.handler == null) {
            return;
        }
        Message message = Message.obtain(request.handler, bitmap != null ? MESSAGE_LOADED : MESSAGE_LOAD_FAILED);
        message.arg1 = request.requestId;
        message.obj = bitmap;
        request.handler.sendMessage(message);
    }

    /**
     * http(s) URLs are downloaded, content URIs read through the content resolver, and anything
     * else is taken as a local file path (with or without "file://").
     */
    private static Bitmap decodeBitmap(Context context, String url) throws IOException {
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(true);
            try {
                int responseCode = connection.getResponseCode();
                if (responseCode < 200 || responseCode >= 300) {
                    return null;
                }
                InputStream in = new BufferedInputStream(connection.getInputStream());
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } else if (lowerUrl.startsWith("content://")) {
            if (context == null) {
                return null;
            }
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(url));
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } else {
            String path = lowerUrl.startsWith("file://") ? Uri.parse(url).getPath() : url;
            return BitmapFactory.decodeFile(path);
        }
    }

    private static class Request {
        final Handler handler;
        final int requestId;
        final boolean useCache;

        Request(Handler handler, int requestId, boolean useCache) {
            this.handler = handler;
            this.requestId = requestId;
            this.useCache = useCache;
        }
    }
}
