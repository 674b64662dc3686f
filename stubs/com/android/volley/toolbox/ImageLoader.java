// Stand-in for the Volley variant the app calls: a small working replacement with only the
// members the app uses.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads bitmaps by URL through a request queue and keeps them in an {@link ImageCache}. Call
 * {@link #get} on the main thread; listeners are called on the main thread too.
 */
public class ImageLoader {

    /** Where loaded bitmaps are kept, keyed by URL. */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /** Told when a bitmap has been loaded; the bitmap is null when loading failed. */
    public interface ImageListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    private final RequestQueue queue;
    private final ImageCache cache;
    private final Map<String, List<ImageListener>> inFlight = new HashMap<>();

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * Returns the cached bitmap for the URL right away, or null after starting a load that will
     * call the listener (one request per URL however many callers wait for it).
     */
    public Bitmap get(final String url, ImageListener listener) {
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            return cached;
        }
        List<ImageListener> waiting = inFlight.get(url);
        if (waiting != null) {
            waiting.add(listener);
            return null;
        }
        waiting = new ArrayList<>();
        waiting.add(listener);
        inFlight.put(url, waiting);
        queue.add(new BitmapRequest(url,
                (request, bitmap, response) -> finish(url, bitmap),
                (request, error) -> finish(url, null)));
        return null;
    }

    private void finish(String url, Bitmap bitmap) {
        if (bitmap != null) {
            cache.putBitmap(url, bitmap);
        }
        List<ImageListener> waiting = inFlight.remove(url);
        if (waiting != null) {
            for (ImageListener listener : waiting) {
                if (listener != null) {
                    listener.onImageLoaded(url, bitmap);
                }
            }
        }
    }

    /** GET request decoding its answer into a bitmap. */
    private static class BitmapRequest extends Request<Bitmap> {

        BitmapRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        @Override
        protected Response<Bitmap> parseNetworkResponseUnpacked(NetworkResponse response) {
            byte[] data = response.data;
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new IllegalStateException("Answer is not an image: " + getUrl());
            }
            return new Response<>(bitmap);
        }
    }
}
