/*
 * Builds the home screen from CurrentEventConfigurationProvider: the current event supplies the
 * activity title, background colour and logo. Outside the KM app the gallery is filled with the
 * event's home shortcuts in a centre-locking horizontal scroll view.
 */
package com.meldavo.homescreen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.widget.CenterLockHorizontalScrollview;

/**
 * The event's home screen: its image and, outside the KM app, the row of home shortcuts.
 */
public class HomeScreenFragment extends BaseFragment {

    public HomeScreenFragment() {
        setLayout(R.layout.home_screen_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
        view.setBackgroundColor(CurrentEventConfigurationProvider.getEventSecondaryColor());
        ((ImageView) view.findViewById(R.id.homeScreenEventLogo)).setImageBitmap(CurrentEventConfigurationProvider.getHomeScreenEventImage());
        View gallery = view.findViewById(R.id.gallery_layout);
        if (EventsManager.getInstance().isKMApp()) {
            // INVISIBLE, unlike GONE, keeps the gallery's space in the layout.
            gallery.setVisibility(View.INVISIBLE);
        } else {
            gallery.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
            // Passing true makes each shortcut open its meglink when tapped.
            HomeScreenAdapter adapter = new HomeScreenAdapter(getActivity(), CurrentEventConfigurationProvider.getHomeJson(), true);
            CenterLockHorizontalScrollview scrollView = (CenterLockHorizontalScrollview) view.findViewById(R.id.scrollView);
            scrollView.setAdapter(adapter);
            // Starts on the middle shortcut through integer division, e.g. 5 shortcuts centre on
            // index 2, and 4 shortcuts also on index 2, the later of the two middle ones.
            scrollView.setCenter(adapter.getCount() / 2);
        }
    }
}
