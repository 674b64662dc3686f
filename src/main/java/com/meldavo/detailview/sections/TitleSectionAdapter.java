package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;

/**
 * The title section: the entity's name (full_name: persons, attendees) or else its title, or the
 * title set with setTitle when the row has neither.
 */
public class TitleSectionAdapter extends MegCursorAdapter {

    private String title;

    public TitleSectionAdapter(Context context) {
        super(context, R.layout.detail_view_title_section_item, null, new String[0], new int[0], 0);
    }

    /** The title shown when the row has none. */
    public void setTitle(String title) {
        this.title = title;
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
        String rowTitle = ImageSectionAdapter.getString(cursor, EntityColumns.FULL_NAME);
        if (TextUtils.isEmpty(rowTitle)) {
            rowTitle = ImageSectionAdapter.getString(cursor, EntityColumns.TITLE);
        }
        ((TextView) view.findViewById(R.id.detail_title)).setText(TextUtils.isEmpty(rowTitle) ? title : rowTitle);
    }
}
