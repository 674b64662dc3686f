package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.service.LoadImageManager;

/**
 * The image section: the entity's image (its meg_table_image_full_url), loaded in the background.
 * A tap shows the image full screen in a DetailImageViewFragment. The entity and uuid come from
 * setMeglink.
 */
public class ImageSectionAdapter extends MegCursorAdapter {

    private final Context context;
    private String imageUrl;
    private Bitmap bitmap;
    private ImageView imageView;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // LoadImageManager's answer for the row's image (the Bitmap as obj)
            if (msg.what == LoadImageManager.MESSAGE_LOADED && msg.obj instanceof Bitmap) {
                bitmap = (Bitmap) msg.obj;
                showBitmap();
            }
        }
    };

    public ImageSectionAdapter(Context context) {
        this(context, R.layout.detail_view_image_section_item);
    }

    protected ImageSectionAdapter(Context context, int layout) {
        super(context, layout, null, new String[0], new int[0], 0);
        this.context = context;
    }

    /**
     * The row is the shown entity itself, nothing to open: a tap on it does nothing
     * (DetailViewActionListenerManager.onListChildClickListener ignores null rows).
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindImage(view, getString(cursor, EntityColumns.MEG_TABLE_IMAGE_FULL_URL), getString(cursor, EntityColumns.TITLE));
    }

    /**
     * Shows the image of the url in the view's R.id.detail_image, hidden while there is none.
     */
    protected void bindImage(View view, final String url, final String title) {
        imageView = (ImageView) view.findViewById(R.id.detail_image);

        // A bitmap recycled meanwhile (e.g. by the full screen view) is loaded again.
        if (!TextUtils.equals(url, imageUrl) || (bitmap != null && bitmap.isRecycled())) {
            imageUrl = url;
            bitmap = null;
            if (!TextUtils.isEmpty(url)) {
                bitmap = LoadImageManager.loadImage(context, url, handler, 0, true);
            }
        }
        showBitmap();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageFullScreen(url, title);
            }
        });
    }

    /**
     * The value of the column in the cursor's row, null when the cursor has no such column. The
     * name matches in any case: the attendees' columns (user database) are upper case.
     */
    protected static String getString(Cursor cursor, String column) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase(column)) {
                return cursor.getString(i);
            }
        }
        return null;
    }

    private void showBitmap() {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        }
    }

    private void showImageFullScreen(String url, String title) {
        if (TextUtils.isEmpty(url) || !(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        BaseFragment fragment = DetailImageViewFragment.newInstance(activity, url, getDetailSectionEntity(), getUuid(), true, title);
        BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), fragment,
                "meglink://" + getDetailSectionEntity() + "/" + getUuid(), activity);
    }
}
