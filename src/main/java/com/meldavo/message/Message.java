package com.meldavo.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.R;

/**
 * A generic inbox message (types 3 to 5): a title, a text and an optional link, opened in
 * MessageDetailViewFragment through its meglink "meglink://message/&lt;uuid&gt;".
 */
public class Message implements Inboxable {

    private String uuid;
    private int type;
    private long date;
    private String title;
    private String text;
    private String url;
    private boolean read;

    /**
     * Reads the row the cursor stands on; the cursor is neither moved nor closed. A cursor that
     * stands on no row gives an empty message.
     */
    public Message(Cursor cursor) {
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return;
        }
        uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        type = cursor.getInt(cursor.getColumnIndex("TYPE"));
        date = cursor.getLong(cursor.getColumnIndex("DATE"));
        title = cursor.getString(cursor.getColumnIndex("TITLE"));
        text = cursor.getString(cursor.getColumnIndex("TEXT"));
        url = cursor.getString(cursor.getColumnIndex("URL"));
        // An empty link counts as none, so the detail screen hides its button.
        if (TextUtils.isEmpty(url)) {
            url = null;
        }
        read = cursor.getInt(cursor.getColumnIndex("READ")) != 0;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("UUID", uuid);
        values.put("TYPE", type);
        values.put("DATE", date);
        values.put("TITLE", title);
        values.put("TEXT", text);
        values.put("URL", url);
        values.put("READ", read ? 1 : 0);
        return values;
    }

    /** The meglink a tap on the inbox row opens: the message's detail screen. */
    public String getCellMeglink() {
        return Constants.MESSAGE_DETAIL_VIEW_MEGLINK + uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /** The link the detail screen's button follows; null when the message has none. */
    public String getUrl() {
        return url;
    }

    /** The detail screen's title: the message title, else the inbox's name. */
    public String getDetailViewTitle() {
        return TextUtils.isEmpty(title) ? LocalizationManager.getString("menu_section_general_messages_inbox") : title;
    }

    /** The drawable shown beside the message. */
    public int getIconDrawableId() {
        return R.drawable.inbox_message_icon;
    }

    public boolean isRead() {
        return read;
    }

    /** The message's date and time, in the device's locale and time zone. */
    public String getFormattedDate(Context context) {
        return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }
}
