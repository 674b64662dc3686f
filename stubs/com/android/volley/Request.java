// Stand-in for the Volley variant the app calls: a small working replacement (HttpURLConnection on
// worker threads, results on the main looper), with only the members the app uses.
package com.android.volley;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request run by a {@link RequestQueue}. A request with a body is sent as POST, one
 * without as GET. Subclasses turn the raw {@link NetworkResponse} into a result.
 */
public abstract class Request<T> {

    private final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    private Map<String, String> headers = new HashMap<>();
    private boolean shouldCache = true;

    protected Request(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    /** "POST" when there is a body, "GET" otherwise. */
    public String getMethod() {
        return getBody() == null ? "GET" : "POST";
    }

    /** The request body, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/octet-stream";
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Replaces the headers sent with the request; entries with a null value are not sent. */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers != null ? headers : new HashMap<String, String>();
    }

    /** Whether the platform HTTP cache may answer this request. */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    /**
     * Turns a successful (2xx or 304) response into a result. Runs on a worker thread; a
     * RuntimeException thrown here is delivered as a {@link VolleyError}.
     */
    protected abstract Response<T> parseNetworkResponseUnpacked(NetworkResponse response);

    void deliverResponse(Response<T> response) {
        if (listener != null) {
            listener.onResponse(this, response.result, response);
        }
    }

    void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(this, error);
        }
    }
}
