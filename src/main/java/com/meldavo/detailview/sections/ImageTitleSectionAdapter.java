package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;

/**
 * The image and title section (persons, and the KM header of every entity): the entity's image
 * beside its title (a person's full name, else the title; the title set with setTitle when the
 * row has none) and, for persons, their position and company.
 */
public class ImageTitleSectionAdapter extends ImageSectionAdapter {

    private String title;

    public ImageTitleSectionAdapter(Context context) {
        super(context, R.layout.detail_view_image_title_section_item);
    }

    /** The title shown when the row has none. */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String rowTitle = getString(cursor, EntityColumns.FULL_NAME);
        if (TextUtils.isEmpty(rowTitle)) {
            rowTitle = getString(cursor, EntityColumns.TITLE);
        }
        if (TextUtils.isEmpty(rowTitle)) {
            rowTitle = title;
        }

        bindImage(view, getString(cursor, EntityColumns.MEG_TABLE_IMAGE_FULL_URL), rowTitle);
        ((TextView) view.findViewById(R.id.detail_title)).setText(rowTitle);

        String subtitle = null;
        if (DatabaseEntityHelper.isPersonEntity(getDetailSectionEntity())) {
            subtitle = join(getString(cursor, EntityColumns.POSITION), getString(cursor, EntityColumns.COMPANY));
        }
        TextView subtitleView = (TextView) view.findViewById(R.id.detail_subtitle);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /** The non-empty parts joined by ", ". */
    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
