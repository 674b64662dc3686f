/*
 * Shows the inbox as a list fed by an InboxLoader cursor, and routes taps to conversation, meeting
 * or generic message screens. onCreate builds the adapter, onViewCreated binds it to the list with
 * a multi-choice listener and restarts loader 1, and onDestroyView destroys that loader. Each
 * finished load is turned into Inboxable items by MessageManager and swapped into the adapter
 * under the loader's id. The adapter's edit state decides whether a tap opens an item or toggles
 * its selection, and the delete menu item switches that state on.
 */
package com.meldavo.message;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.FragmentUtils;

import java.util.List;

public class InboxFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private ListView listView;
    /**
     * Built once in onCreate and handed to the list and to every InboxMultiChoiceModeListener, so
     * selection and edit state live in this one object.
     */
    private InboxAdapter inboxAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the adapter for the inbox list.
        inboxAdapter = new InboxAdapter(getActivity(), 2);

        // Image loader used for displaying images in the inbox.
        inboxAdapter.setImageLoader(getVolley().getImageLoader());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inbox_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.lstVwMessages);
        listView.setAdapter(inboxAdapter);
        listView.setOnItemClickListener(this);
        // With the modal multi-choice mode, a long press starts an action mode driven by the
        // listener set on the next line.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new InboxMultiChoiceModeListener(inboxAdapter, getActivity(), listView));

        // Handle no data available screen.
        TextView txtVwNoMessages = view.findViewById(R.id.txtVwNoMessages);
        txtVwNoMessages.setText(LocalizationManager.getString("no_messages"));
        // The ListView shows this text in place of the rows whenever the adapter is empty.
        listView.setEmptyView(txtVwNoMessages);
        // Loader id 1 must match onCreateLoader and destroyLoader; restarting rather than reusing
        // gives each new view a fresh query.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoggingUtils.logViewInGA("Inbox screen");
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTitle();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops loader 1 so no further cursor reaches onLoadFinished once the list is gone;
        // onViewCreated starts it again.
        getLoaderManager().destroyLoader(1);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        updateTitle();
        super.onCreateOptionsMenu(menu, inflater);
        // startActionMode with a callback and SHOW_AS_ACTION_ALWAYS need Honeycomb, so older
        // devices get no delete button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menu.add(Menu.FIRST, R.id.deleteMyNotes, Menu.FIRST, LocalizationManager.getString("settings_delete_button"))
                    .setIcon(R.drawable.action_delete)
                    .setTitle(LocalizationManager.getString("settings_delete_button"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        addHomeMenuItem(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionPerformed = false;
        if (item.getItemId() == R.id.deleteMyNotes) {
            // Starting the action mode from the menu reaches the same selection mode as a long
            // press, and the edit state below makes onItemClick toggle rows instead of opening
            // them.
            getActivity().startActionMode(new InboxMultiChoiceModeListener(inboxAdapter, getActivity(), listView));
            inboxAdapter.setEditState(true);
            actionPerformed = true;
        } else {
            // Items other than delete, such as the home item, fall through to the base fragment.
            actionPerformed = super.onOptionsItemSelected(item);
        }
        return actionPerformed;
    }

    /**
     * Called from onResume and onCreateOptionsMenu; it does nothing while the fragment is detached
     * or the base class disallows title changes.
     */
    public void updateTitle() {
        if (isTitleUpdateAllowed() && getActivity() != null) {
            getActivity().setTitle(LocalizationManager.getString("menu_section_general_messages_inbox"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!inboxAdapter.getEditState()) {
            Inboxable item = inboxAdapter.getItem(position);

            // Type 1 opens a conversation and type 2 a meeting, both as NetworkingMessage; types 3
            // to 5 share the generic handler, and any other type does nothing.
            switch (item.getType()) {
                case 1:
                    onConversationItemClick((NetworkingMessage) item);
                    break;
                case 2:
                    onMeetingItemClick((NetworkingMessage) item);
                    break;
                case 3:
                    onGenericMessageClick(view.getContext(), (Message) item);
                    break;
                case 4:
                    onGenericMessageClick(view.getContext(), (Message) item);
                    break;
                case 5:
                    onGenericMessageClick(view.getContext(), (Message) item);
                    break;
            }
        }
        else
            toggleSelectedItem(position);
    }

    private void toggleSelectedItem(int position) {
        boolean newState = inboxAdapter.toggleSelectedItem(position);
        // Mirrors the adapter's new selection flag into the ListView so the checked rows and the
        // adapter stay in step.
        listView.setItemChecked(position, newState);
    }

    private void onMeetingItemClick(final NetworkingMessage item) {
        String inboxItemUuid = item.getUuid();

        UserDatabaseHelper db = UserDatabaseHelper.getInstance(getActivity());
        // The inbox item and the meeting are marked read before the detail screen opens.
        db.markMeetingNotificationAsRead(inboxItemUuid);
        String meetingUuid = item.getMeetingUuid();
        db.markMeetingAsRead(meetingUuid);

        FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
    }

    private void onConversationItemClick(final NetworkingMessage item) {
        Attendee remoteAttendee = item.getRemoteAttendee();
        // A conversation opens by the remote attendee's uuid, and nothing is marked read here.
        FragmentUtils.openConversationScreen(getActivity(), remoteAttendee.getUuid());
    }

    /**
     * MessageManager notifies the inbox observer after marking read, so the loader reloads and the
     * row's read state updates.
     */
    private void onGenericMessageClick(final Context context, final Message item) {
        // Mark item as read.
        MessageManager.getInstance(context).markMessageAsRead(item.getUuid());

        // Open meglink.
        FragmentLauncher.handleMeglink(getActivity(), "", item.getCellMeglink(), 0, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Any id other than 1 returns null.
        Loader<Cursor> loader = null;
        if (id == 1) {
            loader = new InboxLoader(getActivity());
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only loader 1 is created, so this is always section 1, and its items are replaced as a
        // whole.
        final int sectionId = loader.getId();

        // Convert cursor to list of Inboxables.
        final Context context = getActivity().getApplicationContext();
        // The application context is passed because MessageManager keeps whichever context first
        // creates its singleton.
        List<Inboxable> items = MessageManager.getInstance(context).messageCursorToItems(cursor);

        // Close cursor, we copied all the data over.
        cursor.close();

        // Set the dataset on the adapter.
        inboxAdapter.replaceDataArray(sectionId, items);
        // After the swap the list redraws; an empty list brings up the no-messages view.
        inboxAdapter.notifyDataSetChanged();
    }
}
