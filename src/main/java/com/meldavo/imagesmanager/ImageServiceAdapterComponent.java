package com.meldavo.imagesmanager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.CustomCursorAdapterUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The adapter's side of the list image service. A row's image is shown at once when the screen's
 * cache holds it; otherwise it is loaded in the background and shown on the row if that row still
 * shows the same image when the load ends (rows are recycled while the list scrolls).
 */
public class ImageServiceAdapterComponent {

    private ImageServiceActivityComponent activityComponent;
    private AdapterView<?> adapterView;
    private int imageViewId;
    private int topItems;

    /** The image URL each row was last bound to. */
    private WeakHashMap<View, String> rowUrls = new WeakHashMap<View, String>();
    /** The row of the last applyCachedImage call, which the next request is for. */
    private WeakReference<View> lastBoundRow;
    /** Rows waiting for an image being loaded, by URL. */
    private Map<String, List<WeakReference<View>>> waitingRows = new HashMap<String, List<WeakReference<View>>>();

    public ImageServiceAdapterComponent(ImageServiceActivityComponent activityComponent, AdapterView<?> adapterView,
            int imageViewId, int topItems) {
        this.activityComponent = activityComponent;
        this.imageViewId = imageViewId;
        setTopViews(topItems, adapterView);
    }

    /**
     * @param topItems number of list rows before the adapter's first item
     */
    public void setTopViews(int topItems, AdapterView<?> adapterView) {
        this.topItems = topItems;
        this.adapterView = adapterView;
    }

    /**
     * Binds the row to the image URL. Returns true when nothing is left to load: the cached image
     * is shown, or the URL is empty and the row is set up as having no image (by alias). False
     * means the image must be requested with addManagedImageRequest.
     */
    public boolean applyCachedImage(String url, View row, DatabaseEntityAliases alias) {
        if (row == null) {
            return true;
        }
        rowUrls.put(row, url);
        lastBoundRow = new WeakReference<View>(row);

        if (TextUtils.isEmpty(url)) {
            CustomCursorAdapterUtils.configureListIconHiddenState((ImageView) row.findViewById(imageViewId),
                    row.findViewById(R.id.icon_layout), alias);
            return true;
        }
        Bitmap bitmap = activityComponent.getMemoryCache().get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        showImage(row, bitmap);
        return true;
    }

    /**
     * Loads the image for the item at the adapter position, normally the row just passed to
     * applyCachedImage.
     */
    public void addManagedImageRequest(final String url, int position) {
        if (TextUtils.isEmpty(url) || activityComponent.isDestroyed()) {
            return;
        }
        View row = lastBoundRow != null ? lastBoundRow.get() : null;
        if (row == null || !url.equals(rowUrls.get(row))) {
            row = getRowAtPosition(position);
        }

        List<WeakReference<View>> rows = waitingRows.get(url);
        boolean alreadyLoading = rows != null;
        if (rows == null) {
            rows = new ArrayList<WeakReference<View>>();
            waitingRows.put(url, rows);
        }
        if (row != null) {
            rows.add(new WeakReference<View>(row));
        }
        if (alreadyLoading) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onImageLoaded(url, msg.what == LoadImageManager.MESSAGE_LOADED ? (Bitmap) msg.obj : null);
            }
        };
        activityComponent.loadImage(url, handler);
    }

    private void onImageLoaded(String url, Bitmap bitmap) {
        List<WeakReference<View>> rows = waitingRows.remove(url);
        if (bitmap == null || activityComponent.isDestroyed()) {
            return;
        }
        activityComponent.getMemoryCache().put(url, bitmap);
        if (rows == null) {
            return;
        }
        for (WeakReference<View> reference : rows) {
            View row = reference.get();
            // A recycled row now showing another item keeps its own image.
            if (row != null && url.equals(rowUrls.get(row))) {
                showImage(row, bitmap);
            }
        }
    }

    /**
     * The visible row of the item at the adapter position, or null when it is not on screen.
     */
    private View getRowAtPosition(int position) {
        if (adapterView == null) {
            return null;
        }
        int index = topItems + position - adapterView.getFirstVisiblePosition();
        if (index < 0 || index >= adapterView.getChildCount()) {
            return null;
        }
        return adapterView.getChildAt(index);
    }

    private void showImage(View row, Bitmap bitmap) {
        ImageView imageView = (ImageView) row.findViewById(imageViewId);
        if (imageView == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        View iconLayout = row.findViewById(R.id.icon_layout);
        if (iconLayout != null) {
            iconLayout.setVisibility(View.VISIBLE);
        }
    }
}
