package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * The session info section: the session's day, its start and end time ("09:00 - 10:30" in the
 * device's time format) and its place (row bottom). Empty parts are hidden.
 */
public class SessionInfoSectionAdapter extends MegCursorAdapter {

    public SessionInfoSectionAdapter(Context context) {
        super(context, R.layout.detail_view_session_info_section_item, null, new String[0], new int[0], 0);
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
        Calendar start = DateTimeUtils.parseDatabaseTimeToCalendar(ImageSectionAdapter.getString(cursor, EntityColumns.SESSION.START_TIME_EPOCH));
        Calendar end = DateTimeUtils.parseDatabaseTimeToCalendar(ImageSectionAdapter.getString(cursor, EntityColumns.SESSION.END_TIME_EPOCH));

        String date = null;
        String time = null;
        if (start != null) {
            String pattern = DateTimeUtils.getSessionTimePattern(context);
            date = DateTimeUtils.getFormattedDate(context, start.getTimeInMillis());
            time = DateFormat.format(pattern, start).toString();
            if (end != null) {
                time = time + " - " + DateFormat.format(pattern, end);
            }
        }

        setText(view, R.id.session_date, date);
        setText(view, R.id.session_time, time);
        setText(view, R.id.session_location, ImageSectionAdapter.getString(cursor, EntityColumns.SESSION.ROW_BOTTOM));
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
