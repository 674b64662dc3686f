package com.meldavo.database;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A cursor loader for data that is not behind a content URI. Subclasses load the cursor and
 * register an observer wherever their data announces changes; when it fires, the loader loads
 * again. Old cursors are closed once a new one has been delivered.
 */
public abstract class MEGCursorLoader extends AsyncTaskLoader<Cursor>
{
    private Cursor cursor;
    private boolean observerRegistered;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper()))
    {
        @Override
        public boolean deliverSelfNotifications()
        {
            return true;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            onContentChanged();
        }
    };

    public MEGCursorLoader(Context context)
    {
        super(context);
    }

    /**
     * Runs on a worker thread.
     */
    public abstract Cursor loadCursor();

    /**
     * Called on the main thread when loading starts; the observer must be told about changes on
     * the main thread.
     */
    protected abstract void registerObserver(ContentObserver observer);

    protected abstract void unregisterObserver(ContentObserver observer);

    @Override
    public Cursor loadInBackground()
    {
        Cursor loadedCursor = loadCursor();

        if (loadedCursor != null)
        {
            // fills the cursor window here rather than on the main thread
            loadedCursor.getCount();
        }

        return loadedCursor;
    }

    @Override
    public void deliverResult(Cursor newCursor)
    {
        if (isReset())
        {
            closeCursor(newCursor);
            return;
        }

        Cursor oldCursor = cursor;
        cursor = newCursor;

        if (isStarted())
        {
            super.deliverResult(newCursor);
        }

        if (oldCursor != newCursor)
        {
            closeCursor(oldCursor);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (!observerRegistered)
        {
            registerObserver(observer);
            observerRegistered = true;
        }

        if (cursor != null)
        {
            deliverResult(cursor);
        }

        if (takeContentChanged() || cursor == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor canceledCursor)
    {
        closeCursor(canceledCursor);
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        onStopLoading();

        if (observerRegistered)
        {
            unregisterObserver(observer);
            observerRegistered = false;
        }

        closeCursor(cursor);
        cursor = null;
    }

    private static void closeCursor(Cursor cursorToClose)
    {
        if (cursorToClose != null && !cursorToClose.isClosed())
        {
            cursorToClose.close();
        }
    }
}
