/*
 * Shows one generic message, found by the uuid that ends its meglink, with its icon, time, title,
 * body and an optional link button in the event's colors.
 */
package com.meldavo.message;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.user_database.UserDatabaseHelper;

public class MessageDetailViewFragment extends BaseFragment implements View.OnClickListener {

    private Message message;
    private String messageUuid;

    public MessageDetailViewFragment(String meglink) {
        // The uuid is the last slash-separated piece: "a/b/c" gives "c", "a/b/" gives "b" because
        // split drops trailing empty pieces, and a meglink with no slash is used whole.
        String[] meglinkPieces = meglink.split("/");
        messageUuid = meglinkPieces[meglinkPieces.length - 1];
    }

    public MessageDetailViewFragment getInstance(String meglink) {
        return new MessageDetailViewFragment(meglink);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, where the activity exists, rather than in the constructor.
        UserDatabaseHelper userDbHelper = UserDatabaseHelper.getInstance(getActivity());
        // The message is read once here, and every view built later shows this snapshot.
        message = new Message(userDbHelper.getMessageCursor(messageUuid));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.message_detail_view_fragment, container, false);

        ImageView messageTypeIcon = view.findViewById(R.id.messageTypeIcon);
        messageTypeIcon.setImageResource(message.getIconDrawableId());
        messageTypeIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);

        TextView time = view.findViewById(R.id.messageTime);
        time.setText(message.getFormattedDate(getActivity()));

        TextView title = view.findViewById(R.id.messageTitle);
        // Title and body are hidden when they are null or empty rather than shown blank.
        setOrHide(title, message.getTitle());

        TextView body = view.findViewById(R.id.messageBody);
        setOrHide(body, message.getText());

        Button button = view.findViewById(R.id.messageUrlButton);
        button.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        button.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
        button.setText(LocalizationManager.getString("follow_link"));
        // The click listener is set only when a URL exists, so onClick never sees a null URL.
        if (message.getUrl() == null)
            button.setVisibility(View.GONE);
        else
            button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        updateTitle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void updateTitle() {
        if (isTitleUpdateAllowed() && getActivity() != null) {
            getActivity().setTitle(message.getDetailViewTitle());
        }
    }

    public void setOrHide(TextView v, String text) {
        if (text == null || text.equals(""))
            v.setVisibility(View.GONE);
        else
            v.setText(text);
    }

    @Override
    public void onClick(View view) {
        // The message URL goes through the same meglink handler the inbox uses for cell meglinks.
        FragmentLauncher.handleMeglink(getActivity(), "", message.getUrl(), 0, null);
    }
}
