// Stand-in for the Volley variant the app calls: a small working replacement with only the
// members the app uses.
package com.android.volley;

import java.util.Map;

/**
 * The raw answer of the server: status code, body bytes and headers (header names are looked up
 * without regard to case).
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
