package com.meldavo.interfaces;

/**
 * Implemented by the activity hosting the fragments; told when the content scrolls up or down so
 * it can show or hide the ads title bar.
 */
public interface OnAdsTitleBarListener {

    void onUpScrolling();

    void onDownScrolling();
}
