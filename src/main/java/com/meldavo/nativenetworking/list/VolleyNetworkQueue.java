/*
 * Lazily creates one shared holder for two Volley request queues. Requests passed to
 * sendJSONRequest go to the "responses" queue. Images load through an ImageLoader that has its own
 * "images" queue and an ImageCacheManager cache. The Context from the first getInstance call
 * builds both queues; contexts passed to later calls are ignored.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyNetworkQueue {

	/**
	 * volatile is needed for the double-checked locking in getInstance, so another thread never
	 * sees a partly built instance.
	 */
	private static volatile VolleyNetworkQueue instance;

	public static VolleyNetworkQueue getInstance(Context context) {
		if (instance == null) {
			synchronized (VolleyNetworkQueue.class) {
				if (instance == null) {
					instance = new VolleyNetworkQueue(context);
				}
			}
		}
		return instance;
	}

	private RequestQueue requestQueue;
	private ImageLoader.ImageCache imageCache;
	private ImageLoader imageLoader;

	private VolleyNetworkQueue(Context context) {
		// Both queues are started as soon as they are built.
		requestQueue = Volley.newRequestQueue(context, "responses", 3, false, false);
		requestQueue.start();
		// Images use a separate queue, so they are kept apart from requests added through
		// sendJSONRequest.
		RequestQueue imageRequestQueue = Volley.newRequestQueue(context, "images", 3, false, false);
		imageRequestQueue.start();

		imageCache = new ImageCacheManager();

		imageLoader = new ImageLoader(imageRequestQueue, imageCache);

	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Takes any Request type, whatever the method name says.
	 */
	public void sendJSONRequest(Request<?> request) {
		requestQueue.add(request);
	}

}
