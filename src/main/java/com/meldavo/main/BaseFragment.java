/*
 * Provides the shared base for screens shown in the main activity's fragment container, wiring
 * each one into the activity's action bar, search box, drawer, network broadcasts and a
 * scroll-driven title bar. The constructor builds the network receiver and an empty parameter
 * bundle. onCreate then sets up the Volley queue, the image component and the layout, restoring
 * parameters from saved state. onViewCreated registers the receiver and onDestroyView unregisters
 * it, so those two calls must stay paired. Lists report scrolling through onDetectedListScroll,
 * which at most once per second tells the attached activity whether the user is scrolling up or
 * down, and static helpers swap screens onto the back stack.
 */
package com.meldavo.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.actionbar.ActionBarMenuItem;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.interfaces.OnAdsTitleBarListener;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.permissions.ContentPermissionsUpdateListener;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.MemoryCache;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TypefaceSpan;

import java.util.Hashtable;

/**
 * Base Fragment in that it is coded to use in reference from {@link com.meldavo.main.MainActivity}
 *
 */
public abstract class BaseFragment extends DialogFragment implements DrawerLayout.DrawerListener, View.OnKeyListener,
		MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, Response.ErrorListener,
		Response.Listener, ContentPermissionsUpdateListener {

	/**
	 * Throttle window in milliseconds; onDetectedListScroll reports a direction only when at least
	 * this long has passed since the last report.
	 */
	private static final long SUSPEND_TITLE_BAR_DURATION = 1000;

	/**
	 * Assigned in onAttach from the host activity, which must implement the interface, and used to
	 * report scroll direction.
	 */
	OnAdsTitleBarListener onAdsTitleBarListener;

	/**
	 * Static, so a value set through lastVisitedScreenEnabled on any instance holds for every
	 * BaseFragment.
	 */
	private static boolean enableLastVisitedScreen = true;

	/**
	 * Scroll position from the previous onDetectedListScroll call, compared against the new one to
	 * find the direction; onPause resets both to 0.
	 */
	private int oldTop;
	private int oldFirstVisibleItem;
	/**
	 * Time in ms of the last reported direction; starting at 0 means the first scroll is always
	 * reported, since now minus 1000 is at least 0.
	 */
	private long lastTitleBarAnimation = 0;

	/**
	 * Layout inflated by onCreateView; set through setLayout, but replaced in onCreate by a
	 * non-zero "layout" int in the parameters.
	 */
	private int layoutResId;
	private String title;
	/** The search box hint that is going to be shown when searching */
	private String searchBoxHint;

	/**
	 * Holds the fragment's arguments; it is written whole into saved state and replaced by the
	 * restored bundle on recreation.
	 */
	private Bundle parameters;
	/**
	 * Default divider drawable of a plain ListView, read once in onCreate.
	 */
	public Drawable listDrawable;
	Context context;
	/**
	 * Created in the constructor, registered in onViewCreated and unregistered in onDestroyView.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver;
	protected MemoryCache memoryCache;
	protected ImageServiceActivityComponent activityComponent;
    private String emptyListText;
    private String redirectMeglink;
    private Hashtable<String, String> megLinkParameters;
    private String meglink;

	/**
	 * Starts with an empty parameter bundle so getParameters and saveInstanceState have a non-null
	 * bundle before any setParameters call.
	 */
	public BaseFragment() {
		this.networkStateBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Forwards each broadcast to handledNetworkStateChange, which reads both states
				// from NetworkStateManager rather than from the intent.
				handledNetworkStateChange();
			}
		};

		// initialise parameters to allow basic operations
		setParameters(new Bundle());
		// Standard mode is the default that onMenuItemActionCollapse restores when the search box
		// closes.
		this.navigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
	}

	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);

        volley = VolleyNetworkQueue.getInstance(this.getActivity());

        // Falls back to the localized "search" text only when no hint was set, so a hint from
        // setSearchBoxHint before onCreate is kept.
        if (TextUtils.isEmpty(this.searchBoxHint)) {
            this.searchBoxHint = LocalizationManager.getString("search");
        }

		context = getActivity();

		// A throwaway ListView is built only to read the platform's default divider.
		listDrawable = new ListView(getActivity()).getDivider();

		memoryCache = new MemoryCache();
		activityComponent = new ImageServiceActivityComponent(getActivity(), memoryCache);
		activityComponent.onCreate(inState);

		if (inState != null) {
			// OR-ing keeps the flag true if it was already set before recreation or was saved as
			// true.
			titleUpdateAllowed |= inState.getBoolean("titleUpdateAllowed");
		}
		// Runs before the layout lookup, so on recreation the "layout" value comes from the
		// restored bundle.
		restoreInstanceState(inState);

		int fragLayout = 0;
		if (getParameters() != null) {
			fragLayout = getParameters().getInt("layout");
		}
		// getInt returns 0 for a missing key, so 0 means no override and the layout from setLayout
		// stays.
		if (fragLayout != 0) {
			layoutResId = fragLayout;
		}

		// Turns the drawer indicator on only when the host is a MainActivity with a drawer toggle.
		if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getDrawerToggle() != null) {
			((MainActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v;
		// A fragment that already has a view reuses it; it must first be detached from its old
		// parent, because a view with a parent cannot be added to the new container.
		if (getView() == null) {
			v = View.inflate(getActivity(), layoutResId, null);
		} else {
			v = getView();
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Listens for the app's own network-change action; onDestroyView must unregister this same
		// receiver.
		this.getActivity().registerReceiver(this.networkStateBroadcastReceiver,
				new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
	}

	@Override
	public void onResume() {
		// Orientation comes from getFragmentOrientation, portrait unless a subclass overrides it.
		getActivity().setRequestedOrientation(getFragmentOrientation());
		// Only the fragment in the main container rebuilds the options menu, so fragments placed
		// elsewhere do not replace its items.
		if (getId() == R.id.fragment_container) {
			getActivity().supportInvalidateOptionsMenu();
		}
		activityComponent.onResume();
		// Marks the shortcut matching this screen's meglink as selected.
		KMShortcutsManager.getInstance(getActivity()).setShortcutSelected(getFragmentMegLink());
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		this.getActivity().unregisterReceiver(this.networkStateBroadcastReceiver);

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		activityComponent.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		activityComponent.onPause();
		// Clearing the scroll memory makes the next scroll compare against position 0; the
		// listener is told "up" as the screen leaves.
		oldTop = 0;
		oldFirstVisibleItem = 0;
		if (onAdsTitleBarListener != null) {
			onAdsTitleBarListener.onUpScrolling();
		}
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails at attach with a message naming
			// the activity.
			onAdsTitleBarListener = (OnAdsTitleBarListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnAdsTitleBarListener");
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to default handling.
		return false;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		try {
			// record if the title has been updated or not
			outState.putBoolean("titleUpdateAllowed", titleUpdateAllowed);
			saveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Method to add fragments to the back stack of the main activity
	 * 
	 * @param fm
	 *            the fragment manager that is being requested to add the
	 *            fragment to the back stack
	 * @param fragmentToBeAdded
	 *            the fragment that if set to {@code null} it will load the home
	 *            screen but allows updating the title if set to {@code true}
	 */
	public static void pushFragmentToBackStack(final FragmentManager fm, final BaseFragment fragmentToBeAdded,
			String megLink, Context contextLog) {

		// commitAllowingStateLoss lets the swap run even after the activity saved its state, at
		// the cost of the change being lost if that state is restored.
		final FragmentTransaction ft = fm.beginTransaction();
		pushFragmentToBackStackInTrasaction(ft, fragmentToBeAdded, megLink, contextLog);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Method to add fragments to the back stack of the main activity
	 * 
	 * @param transaction
	 *            the fragment manager transaction that will be used to load the
	 *            given fragment
	 * @param fragmentToBeAdded
	 *            the fragment that if set to {@code null} it will load the home
	 *            screen but allows updating the title if set to {@code true}
	 */
	public static FragmentTransaction pushFragmentToBackStackInTrasaction(final FragmentTransaction transaction,
			BaseFragment fragmentToBeAdded, String megLink, Context context) {
		// A given fragment gets the meglink and a title-update flag of true; null is replaced by a
		// new HomeScreenFragment, which gets neither.
		if (fragmentToBeAdded != null) {
			fragmentToBeAdded.setFragmentMegLink(megLink);
			fragmentToBeAdded.setTitleUpdateAllowed(true);
		} else {
			fragmentToBeAdded = new HomeScreenFragment();
		}
		// Replaces the container content with an open transition and an unnamed back stack entry,
		// so Back returns to the previous screen.
		return transaction.replace(R.id.fragment_container, fragmentToBeAdded).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(null);
	}
	
	public final Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle params) {
		this.parameters = params;
	}

	public ActionBar getActionBar(Context context) {
		// Casts the given context, so it must be an ActionBarActivity or a ClassCastException is
		// thrown.
		return ((ActionBarActivity) context).getSupportActionBar();
	}

	public View getBottomActionBar() {
		return this.getActivity().findViewById(R.id.bottomActionBar);
	}

	public boolean shouldDisplayActionBar() {
		return true;
	}

	public interface OnCreateBottomBarListener {
		boolean onCreateBottomBar(View bottomSpinner);

		boolean onBottomBarItemClick(int position);

		boolean onBottomBarSpinnerItemSelected(int position);

	}

	/**
	 * Copies every parameter into saved state; restoreInstanceState later takes that whole bundle,
	 * including the titleUpdateAllowed key, as the new parameters.
	 */
	public void saveInstanceState(Bundle outState) {
		outState.putAll(getParameters());
	}

	protected void restoreInstanceState(Bundle savedInstanceState) {
		// On first creation the bundle is null and the current parameters stay.
		if (savedInstanceState != null) {
			setParameters(savedInstanceState);
		}
	}

	/** True if the title has changed after fragment creation; false otherwise */
	private boolean titleUpdateAllowed;

	public boolean isTitleUpdateAllowed() {
		return titleUpdateAllowed;
	}

	public void setTitleUpdateAllowed(boolean titleUpdateAllowed) {
		this.titleUpdateAllowed = titleUpdateAllowed;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public final int getLayout() {
		return layoutResId;
	}

	public final void setLayout(int layout) {
		this.layoutResId = layout;
	}

	public void lastVisitedScreenEnabled(boolean enable) {
		// Writes the static field, so the change applies to all BaseFragment instances, not just
		// this one.
		enableLastVisitedScreen = enable;
	}

    protected int getFragmentOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The search box is added only while KM features are enabled for the current event.
		if (EventsManager.getInstance().isKMFeaturesEnabled()) {
			addSearchView(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		// Home logs to both analytics channels and hands navigation to FragmentUtils; search
		// forces standard navigation mode, which onMenuItemActionCollapse later undoes, then
		// expands the search item if addSearchView created it.
		if (item.getItemId() == R.id.home_image) {
			LoggingUtils.logEventInGA("Base screen", "Home", null);
			LoggingUtils.logInAnalytics(context.getApplicationContext(), "switched_to_screen|meglink://home_screen/");
			FragmentUtils.homeButtonAction((FragmentActivity) context);
			handled = true;
		} else if (item.getItemId() == R.id.search_icon) {
			LoggingUtils.logEventInGA("Base screen", "Search", null);
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(),
					"switched_to_screen|meglink://search_view/");
			getActionBar(getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			if (this.searchMenuItem != null) {
				this.searchMenuItem.expandActionView();
			}
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	public void addHomeMenuItem(ActionBarMenu menu) {
		// Group 1, order 1, always shown in the bar.
		menu.add(1, R.id.home_image, 1, "Home").setIcon(R.drawable.action_home).setTitle(LocalizationManager.getString("home"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	protected ActionBarMenuItem searchMenuItem;
	public SearchView searchView;
	private String shortcutLocation;
	private VolleyNetworkQueue volley;

	public void addSearchView(ActionBarMenu menu) {
	    // The search view gets its hint and colours before it is set as the item's action view;
	    // this fragment receives query and expand or collapse callbacks.
	    searchView = getCustomizedSearchView(getSearchBoxHint());
        searchView.setOnQueryTextListener(this);

        searchMenuItem = menu.add(1, R.id.search_icon, 1, LocalizationManager.getString("search")).setIcon(R.drawable.action_search)
                .setTitle(LocalizationManager.getString("search")).setActionView(this.searchView)
                .setOnActionExpandListenerCompact(this);

        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    public SearchView getCustomizedSearchView(String customizedText) {
        // Also assigns the searchView field, so calling this replaces the view the fragment
        // tracks.
        searchView = new SearchView(this.getActivity());
        searchView.setQuery("", true);

        ImageView v = (ImageView) searchView.findViewById(R.id.search_close_btn);

        // The close button icon is tinted with the event font colour; SRC_IN keeps the icon's
        // shape and takes only the colour.
        Drawable drawable = new BitmapDrawable(context.getResources(), Utils.getDecodedBitmapFromResources(context, R.drawable.action_cancel));

        drawable.setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_IN);
        v.setImageDrawable(drawable);

        SpannableString hintText = null;

        String msg = LocalizationManager.getString("search");

        // Checks the stored hint, not the argument: the argument is used only when
        // getSearchBoxHint is non-empty, otherwise the localized "search" text is used.
        if (!TextUtils.isEmpty(getSearchBoxHint())) {
            msg = customizedText;
        }

        // With KM features on, " ..." is appended once, e.g. "Search" becomes "Search ..."; a hint
        // already containing it is left alone.
        if (EventsManager.getInstance().isKMFeaturesEnabled() && !msg.contains(" ...")) {
            msg += " ...";
        }
        /*
         * Adjusting Argument for SearchView
         */
        hintText = new SpannableString(msg);

        String fontStyle = ApplicationManager.getInstance(this.context).getFontStyle();
        // Any style other than "Default" loads a font whose path is built by concatenation, e.g.
        // style X gives "fonts/normalX.ttf", spanning the whole hint.
        if (!fontStyle.equalsIgnoreCase("Default")) {
            hintText.setSpan(new TypefaceSpan(this.context, "fonts/normal".concat(fontStyle).concat(".ttf")), 0, hintText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        EditText searchPlate = ((EditText) searchView.findViewById(R.id.search_src_text));

        int eventFontColor = CurrentEventConfigurationProvider.getEventFontColor();
        // The hint uses the event font colour's RGB at alpha 115 of 255, roughly 45% opacity, so
        // it reads fainter than typed text.
        int hintFontColor = Color.argb(115, Color.red(eventFontColor), Color.green(eventFontColor), Color.blue(eventFontColor));

        searchPlate.setTextColor(eventFontColor);
        searchPlate.setHintTextColor(hintFontColor);
        searchPlate.setHint(hintText);

        // to set the color of cursor
        ColorUtils.setCursorDrawableColor(searchPlate, eventFontColor);

        View plateView = searchView.findViewById(R.id.search_plate);
        // The plate view may be absent, so its background is cleared only when found.
        if (plateView != null) {
            plateView.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);

        textView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());

        return searchView;
    }

	public void setValues(String queryMeglink, ContentValues values) {
	}

    public OnAdsTitleBarListener getAdsTitleBarListener() {
        return onAdsTitleBarListener;
    }

    /**
     * Called by lists on scroll; the first visible item's index and its child's top give the
     * position. Positions are stored even when throttled, e.g. a report at 5000 ms blocks one at
     * 5600 ms because 5600 - 1000 < 5000.
     */
    public void onDetectedListScroll(AbsListView view, int newFirstVisibleItem) {

        View child = view.getChildAt(0);
        int newTop = 0;
        if (child != null) {
            newTop = child.getTop();
        }
        boolean action =((System.currentTimeMillis() - SUSPEND_TITLE_BAR_DURATION) >= lastTitleBarAnimation);

        if(action){
            triggerScrollingDirection(newFirstVisibleItem, newTop);
        }
        oldTop = newTop;
        oldFirstVisibleItem = newFirstVisibleItem;
    }

    /**
     * Within the same first item, a larger top means content moved down, i.e. scrolling up: top
     * -40 to -10 reports up, -10 to -40 reports down, and an equal top reports nothing. When the
     * first item changes, a smaller index reports up and a larger one down.
     */
    private void triggerScrollingDirection(int newFirstVisibleItem, int newTop) {
        // Stamped before deciding the direction, so the one-second pause starts even when no
        // direction is reported.
        lastTitleBarAnimation = System.currentTimeMillis();

        if (newFirstVisibleItem == oldFirstVisibleItem) {
            if (newTop > oldTop) {
                onAdsTitleBarListener.onUpScrolling();
            } else if (newTop < oldTop) {
                onAdsTitleBarListener.onDownScrolling();
            }
        } else {
            if (newFirstVisibleItem < oldFirstVisibleItem) {
                onAdsTitleBarListener.onUpScrolling();
            } else {
                onAdsTitleBarListener.onDownScrolling();
            }
        }
    }

    @Override
    public void updateFragment() {
        System.out.println("updateFragment");
    }

    /**
     * Mode the action bar goes back to when the search box collapses; standard unless
     * setNavigationMode changed it.
     */
    private int navigationMode;

    public void setNavigationMode(int navigationMode) {
        this.navigationMode = navigationMode;
    }
    public int getNavigationMode() {
        return this.navigationMode;
    }

    @Override
    public void onDrawerClosed(View drawerView) {}

    /**
     * The slide and state callbacks are final no-ops; subclasses can react only to open and close.
     */
    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {}

    @Override
    public final void onDrawerStateChanged(int newState) {}

    @Override
    public void onDrawerOpened(View drawerView) {}

    public void setEmptyListText(String msg) {
        this.emptyListText = msg;
    }
    public String getEmptyListText() {
        return this.emptyListText;
    }

	/**
	 * Maps both network states to booleans by comparing with Online, so any other state counts as
	 * offline.
	 */
	private void handledNetworkStateChange() {
		// State of the current device network
		NetworkState current = NetworkStateManager.getInstance().getCurrentNetworkState();

		// State of the device network just before the change
		NetworkState previous = NetworkStateManager.getInstance().getPreviousNetworkState();

		this.handleNetworkStateChange(previous == NetworkState.Online, current == NetworkState.Online);
	}

	/**
	 * Handles when the state of the network changes
	 *
	 * @param isPreviousStateOnline
	 *            {@code boolean} value for the previous network status
	 * @param isCurrentStateOnline
	 *            {@code boolean} value for the current networks status
	 */
	protected void handleNetworkStateChange(boolean isPreviousStateOnline, boolean isCurrentStateOnline) {

	}

    public void setRedirectMeglink(String redirectMeglink) {
        this.redirectMeglink = redirectMeglink;
    }

    public String getRedirectMeglink() {
        return this.redirectMeglink;
    }

    public void setMegLinkParameters(Hashtable<String, String> megLinkParameters) {
        this.megLinkParameters = megLinkParameters;
    }

    public Hashtable<String, String> getMegLinkParameters() {
        return this.megLinkParameters;
    }

    public void setFragmentMegLink(String meglink) {
        this.meglink = meglink;
    }

    public String getFragmentMegLink() {
        return this.meglink;
    }

    public VolleyNetworkQueue getVolley() {
        return this.volley;
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
    }

    @Override
    public void onResponse(Request request, Object responseData, Response response) {

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any non-empty text keeps the search item expanded; returning true marks the change as
        // handled.
        boolean isEmpty = TextUtils.isEmpty(newText);

        if (!isEmpty) {
        	searchMenuItem.expandActionView();
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Hides the keyboard and clears the box; returning false leaves the SearchView's own
        // submit handling in place.
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());

        if (searchView != null) {
            searchView.setQuery("", true);
        }

        return false;
    }

    public String getSearchBoxHint() {
        return searchBoxHint;
    }

    public void setSearchBoxHint(String searchBoxHint) {
        this.searchBoxHint = searchBoxHint;
    }

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
	    // Puts back the fragment's stored navigation mode, undoing the standard mode forced when
	    // search opened.
	    getActionBar(getActivity()).setNavigationMode(this.navigationMode);

		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the search item expand.
		return true;
	}
}
