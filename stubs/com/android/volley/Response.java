// Stand-in for the Volley variant the app calls: a small working replacement with only the
// members the app uses.
package com.android.volley;

/**
 * The parsed result of a request, plus the callback interfaces the queue delivers on the main
 * thread.
 */
public class Response<T> {

    /** Called on the main thread with the parsed result of a successful request. */
    public interface Listener<T> {
        void onResponse(Request<T> request, T response, Response<T> rawResponse);
    }

    /** Called on the main thread when a request failed. */
    public interface ErrorListener {
        void onErrorResponse(Request request, VolleyError error);
    }

    /** The parsed result; may be null (e.g. an empty body). */
    public final T result;

    public Response(T result) {
        this.result = result;
    }
}
