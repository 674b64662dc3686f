package com.meldavo.nativenetworking;

/**
 * Names shared by the networking screens and {@link NativeNetworkingManager}: the access-code
 * check's outcomes and the broadcast that reports them.
 */
public class NetworkingConstants {

    /** Sent when an access-code check has finished; its result is in BROADCAST_PARAM_RESULT. */
    public static final String BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED = "BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED";
    /** Serializable extra holding an {@link AccessCodeAuthenticationResult}. */
    public static final String BROADCAST_PARAM_RESULT = "BROADCAST_PARAM_RESULT";

    /** Header carrying the session token on requests to the networking API. */
    public static final String HEADER_SESSION_TOKEN = "X-Session-Token";

    public enum AccessCodeAuthenticationResult {
        /** The code is valid and not used yet: the user signs up next. */
        AuthenticationSucceeded,
        /** The code belongs to an account that is already active: the user logs in. */
        AccountAlreadyActivated,
        /** The code is empty, too long or unknown to the server. */
        AuthenticationFailed,
        /** No answer: offline, or the request failed. */
        RequestFailed
    }
}
