/*
 * An editor fragment that keeps all its state in its parameters bundle: newNotesEditor stores the
 * uuid, title and alias name there, and getAlias and getUuid read them back on each use rather
 * than keeping them in fields. onViewCreated reads the current note from the NotesManager
 * singleton. Each button click changes the note there before close calls storeNotesToDisk and pops
 * the fragment.
 */
package com.meldavo.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.favorites.NotesManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

/**
 * The note editor of an item (given by its alias and uuid): the item's title above the note text.
 * Save stores the text through NotesManager (an empty text removes the note), Delete removes the
 * note; both return to the previous screen.
 */
public class NoteFragment extends BaseFragment implements View.OnClickListener {

    private static final String PARAMETER_UUID = "uuid";
    private static final String PARAMETER_TITLE = "title";
    private static final String PARAMETER_ALIAS = "alias";

    private EditText bodyView;

    public NoteFragment() {
        setLayout(R.layout.note_fragment);
    }

    /**
     * The alias is stored as its enum name and turned back with valueOf in getAlias, so the bundle
     * holds only strings.
     */
    public static NoteFragment newNotesEditor(FragmentActivity activity, String uuid, String title, DatabaseEntityAliases alias) {
        NoteFragment fragment = new NoteFragment();
        fragment.getParameters().putString(PARAMETER_UUID, uuid);
        fragment.getParameters().putString(PARAMETER_TITLE, title);
        fragment.getParameters().putString(PARAMETER_ALIAS, alias.name());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.note_title)).setText(getParameters().getString(PARAMETER_TITLE));

        // hasNote is read once and decides two things: whether the body is prefilled and whether
        // Delete is shown. A new note starts empty with Delete hidden.
        boolean hasNote = getNotesManager().objectHasNote(getAlias(), getUuid());
        bodyView = (EditText) view.findViewById(R.id.note_body);
        if (hasNote) {
            bodyView.setText(getNotesManager().getNoteBodyForItem(getAlias(), getUuid()));
        }

        TextView saveButton = (TextView) view.findViewById(R.id.note_save);
        saveButton.setText(LocalizationManager.getString("save"));
        saveButton.setOnClickListener(this);

        TextView deleteButton = (TextView) view.findViewById(R.id.note_delete);
        deleteButton.setText(LocalizationManager.getString("delete"));
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(hasNote ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        StylesAndThemesUtils.configureAndDisplayUpButtonInActionBar(getActivity());
        getActivity().setTitle(LocalizationManager.getString("menu_section_meg_mynotes"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.note_save) {
            String body = bodyView.getText().toString();
            // Text of only whitespace counts as empty, e.g. "   " trims to length 0, so saving it
            // removes the note instead of storing blank text. Non-empty text is stored untrimmed.
            if (body.trim().length() == 0) {
                getNotesManager().removeNoteForItem(getAlias(), getUuid());
            } else {
                // The item's title from the parameters is stored with the body, so the note
                // carries the name the editor showed.
                getNotesManager().addNoteForItem(getAlias(), getUuid(), getParameters().getString(PARAMETER_TITLE), body);
            }
            close();
        } else if (v.getId() == R.id.note_delete) {
            getNotesManager().removeNoteForItem(getAlias(), getUuid());
            close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves the editor without saving, like back.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Writes the notes, hides the keyboard and returns to the previous screen. */
    private void close() {
        // This runs after the click has already added or removed the note in NotesManager, so that
        // change is part of what is written.
        getNotesManager().storeNotesToDisk();
        // Uses bodyView's window token, so close depends on onViewCreated having set bodyView.
        Utils.hideKeyBoard(getActivity(), bodyView.getWindowToken());
        FragmentUtils.removeLastFragmentFromStack(getActivity());
    }

    private NotesManager getNotesManager() {
        return NotesManager.getInstance(getActivity());
    }

    private DatabaseEntityAliases getAlias() {
        // newNotesEditor stores alias.name(), which valueOf maps back to the same constant; a name
        // that is no constant would throw IllegalArgumentException.
        return DatabaseEntityAliases.valueOf(getParameters().getString(PARAMETER_ALIAS));
    }

    private String getUuid() {
        return getParameters().getString(PARAMETER_UUID);
    }
}
