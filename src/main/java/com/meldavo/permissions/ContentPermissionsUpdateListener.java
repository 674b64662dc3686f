package com.meldavo.permissions;

/**
 * Implemented by screens that must refresh themselves when the user's content permissions change.
 */
public interface ContentPermissionsUpdateListener {

    void updateFragment();
}
