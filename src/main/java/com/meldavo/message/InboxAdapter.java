package com.meldavo.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the inbox: generic messages and the conversations and meetings of networking, unread
 * ones in bold with a mark. The data comes in numbered arrays (one per loader), shown one after
 * the other. In edit state taps select rows instead of opening them; selected rows are
 * highlighted.
 */
public class InboxAdapter extends BaseAdapter {

    private final Context context;
    private final List<List<Inboxable>> dataArrays;
    /** Uuids of the selected items, so a reload cannot move the selection to other items. */
    private final Set<String> selectedUuids = new HashSet<String>();
    private boolean editState;
    private ImageLoader imageLoader;

    /** @param dataArrayCount how many data arrays the adapter holds, numbered from 0 */
    public InboxAdapter(Context context, int dataArrayCount) {
        this.context = context;
        dataArrays = new ArrayList<List<Inboxable>>(dataArrayCount);
        for (int i = 0; i < dataArrayCount; i++) {
            dataArrays.add(new ArrayList<Inboxable>());
        }
    }

    /** Loads the attendee images of networking rows; without one the rows show their icon. */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Puts the items in place of data array number index; call notifyDataSetChanged after. */
    public void replaceDataArray(int index, List<Inboxable> items) {
        dataArrays.set(index, new ArrayList<Inboxable>(items));
    }

    @Override
    public int getCount() {
        int count = 0;
        for (List<Inboxable> dataArray : dataArrays) {
            count += dataArray.size();
        }
        return count;
    }

    @Override
    public Inboxable getItem(int position) {
        for (List<Inboxable> dataArray : dataArrays) {
            if (position < dataArray.size()) {
                return dataArray.get(position);
            }
            position -= dataArray.size();
        }
        throw new IndexOutOfBoundsException("No inbox item at " + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean getEditState() {
        return editState;
    }

    /** Leaving edit state clears the selection. */
    public void setEditState(boolean editState) {
        this.editState = editState;
        if (!editState) {
            selectedUuids.clear();
        }
        notifyDataSetChanged();
    }

    /** Selects the item at the position, or unselects it when selected; returns the new state. */
    public boolean toggleSelectedItem(int position) {
        boolean selected = !selectedUuids.contains(getItem(position).getUuid());
        setItemSelected(position, selected);
        return selected;
    }

    public void setItemSelected(int position, boolean selected) {
        String uuid = getItem(position).getUuid();
        if (selected) {
            selectedUuids.add(uuid);
        } else {
            selectedUuids.remove(uuid);
        }
        notifyDataSetChanged();
    }

    /** The selected items, in list order. */
    public List<Inboxable> getSelectedItems() {
        List<Inboxable> selectedItems = new ArrayList<Inboxable>();
        for (List<Inboxable> dataArray : dataArrays) {
            for (Inboxable item : dataArray) {
                if (selectedUuids.contains(item.getUuid())) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.inbox_list_item, parent, false);
        }
        Inboxable item = getItem(position);
        int primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();

        ImageView icon = row.findViewById(R.id.inboxItemIcon);
        TextView title = row.findViewById(R.id.inboxItemTitle);
        TextView text = row.findViewById(R.id.inboxItemText);
        TextView date = row.findViewById(R.id.inboxItemDate);

        // The icon is tinted until an attendee image replaces it.
        icon.setTag(null);
        icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        boolean read;
        if (item instanceof NetworkingMessage) {
            NetworkingMessage networkingMessage = (NetworkingMessage) item;
            read = networkingMessage.isRead();
            // Type 2 is a meeting, type 1 a conversation.
            boolean meeting = networkingMessage.getType() == 2;
            String kindText = LocalizationManager.getString(meeting ? "inbox_meeting" : "inbox_conversation");
            Attendee attendee = networkingMessage.getRemoteAttendee();

            icon.setImageResource(meeting ? R.drawable.inbox_meeting_icon : R.drawable.inbox_conversation_icon);
            if (imageLoader != null && !TextUtils.isEmpty(attendee.getTableImageUrl())) {
                loadImage(icon, attendee.getTableImageUrl());
            }
            setText(title, TextUtils.isEmpty(attendee.getFullName()) ? kindText : attendee.getFullName());
            setText(text, TextUtils.isEmpty(networkingMessage.getText()) ? kindText : networkingMessage.getText());
            setText(date, DateUtils.formatDateTime(context, networkingMessage.getDate(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        } else {
            Message message = (Message) item;
            read = message.isRead();
            icon.setImageResource(message.getIconDrawableId());
            setText(title, message.getTitle());
            setText(text, message.getText());
            setText(date, message.getFormattedDate(context));
        }

        // Same font family, bold while unread.
        title.setTypeface(Typeface.create(title.getTypeface(), read ? Typeface.NORMAL : Typeface.BOLD));
        View unreadMark = row.findViewById(R.id.inboxItemUnreadMark);
        unreadMark.setBackgroundColor(primaryColor);
        unreadMark.setVisibility(read ? View.INVISIBLE : View.VISIBLE);

        boolean selected = selectedUuids.contains(item.getUuid());
        row.setBackgroundColor(selected ? ColorUtils.getColorWithAlpha(primaryColor, 0.25f) : Color.TRANSPARENT);
        return row;
    }

    /** Empty text hides the view. */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Shows the image of the url in the view once loaded, unless the row was reused meanwhile. */
    private void loadImage(final ImageView icon, final String url) {
        icon.setTag(url);
        Bitmap bitmap = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onImageLoaded(String loadedUrl, Bitmap loadedBitmap) {
                if (loadedBitmap != null && loadedUrl.equals(icon.getTag())) {
                    showImage(icon, loadedBitmap);
                }
            }
        });
        if (bitmap != null) {
            showImage(icon, bitmap);
        }
    }

    private static void showImage(ImageView icon, Bitmap bitmap) {
        icon.clearColorFilter();
        icon.setImageBitmap(bitmap);
    }
}
