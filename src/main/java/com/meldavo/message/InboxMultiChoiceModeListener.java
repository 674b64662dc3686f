package com.meldavo.message;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * The inbox's selection mode, started by a long press on a row or by the delete action: while it
 * lasts the adapter is in edit state and taps select rows; its delete item deletes the selected
 * messages through MessageManager and ends the mode.
 */
public class InboxMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

    private final InboxAdapter inboxAdapter;
    private final Activity activity;
    private final ListView listView;

    public InboxMultiChoiceModeListener(InboxAdapter inboxAdapter, Activity activity, ListView listView) {
        this.inboxAdapter = inboxAdapter;
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        inboxAdapter.setEditState(true);
        menu.add(Menu.NONE, R.id.deleteMyNotes, Menu.NONE, LocalizationManager.getString("settings_delete_button"))
                .setIcon(R.drawable.action_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The list's checked state is the one to follow: a long press checks the row, and so does
        // InboxFragment after toggling the row in the adapter.
        inboxAdapter.setItemSelected(position, checked);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.deleteMyNotes) {
            return false;
        }
        MessageManager messageManager = MessageManager.getInstance(activity);
        for (Inboxable message : inboxAdapter.getSelectedItems()) {
            messageManager.deleteMessage(message);
        }
        // MessageManager does not announce deletions; this makes the inbox load again.
        UserDatabaseHelper.getInstance(activity).notifyObserversOnUIThread(UserDatabaseHelper.INBOX_OBSERVER);
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        inboxAdapter.setEditState(false);
        listView.clearChoices();
    }
}
