// Stand-in for the Volley variant the app calls: a small working replacement with only the
// members the app uses.
package com.android.volley;

/**
 * A failed request: a non-2xx status (with its {@link NetworkResponse}), an I/O error or a parse
 * error (as the cause).
 */
public class VolleyError extends Exception {

    private static final long serialVersionUID = 1L;

    /** The server's answer when there was one, otherwise null. */
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse networkResponse) {
        super("HTTP status " + networkResponse.statusCode);
        this.networkResponse = networkResponse;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
