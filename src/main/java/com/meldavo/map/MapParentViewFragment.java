package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.MapAnnotation;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.widget.InteractiveMapView;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The event's maps (rows of MAP_LOCATION): a tab for each map over the selected map's image, read
 * from the event's assets folder, with the map's annotations drawn on it. Opened on an annotation
 * (or on a navigation destination node, through its annotation), it shows that annotation's map
 * zoomed onto the annotation, which is highlighted.
 */
public class MapParentViewFragment extends BaseFragment implements View.OnClickListener {

    /** Column of MAP_LOCATION: the map's image, a file name in the event's assets folder. */
    private static final String IMAGE_FILE = "image_file";

    private static final String PARAMETER_MAP_LOCATION = "mapLocationUuid";
    private static final String PARAMETER_ANNOTATION = "annotationUuid";
    private static final String PARAMETER_DESTINATION_NODE = "destinationNodeUuid";
    private static final String PARAMETER_FOCUS_RESOLVED = "focusResolved";

    /** Largest side of a decoded map, larger images are decoded at a power of two smaller. */
    private static final int MAX_BITMAP_SIZE = 4096;

    /** A row of MAP_LOCATION. */
    private static class MapLocation {
        final String uuid;
        final String title;
        final String imageFile;

        MapLocation(String uuid, String title, String imageFile) {
            this.uuid = uuid;
            this.title = title;
            this.imageFile = imageFile;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<MapLocation> maps = new ArrayList<MapLocation>();
    /** Raised by each load and when the view goes, so a load that finishes late is dropped. */
    private int loadGeneration;

    private InteractiveMapView mapView;
    private View tabsContainer;
    private LinearLayout tabs;
    private TextView emptyText;
    private View loading;

    public MapParentViewFragment() {
        setLayout(R.layout.map_parent_view_fragment);
    }

    /** The maps, starting on the first one (meglink://maps/collection). */
    public static MapParentViewFragment newInstance(String title) {
        MapParentViewFragment fragment = new MapParentViewFragment();
        fragment.setTitle(title != null ? title : LocalizationManager.getString("menu_section_your_event_maps"));
        return fragment;
    }

    /**
     * The maps focused on a navigation destination (meglink://navigation?...&destination=node): the
     * node's annotation on its map. Without a title, the node's label is the title.
     */
    public static MapParentViewFragment newNavigationInstance(String title, String destinationNodeUuid) {
        MapParentViewFragment fragment = new MapParentViewFragment();
        fragment.setTitle(title);
        fragment.getParameters().putString(PARAMETER_DESTINATION_NODE, destinationNodeUuid);
        return fragment;
    }

    /**
     * Opens the maps on the map holding the annotation, zoomed onto the annotation, which is
     * highlighted. The map is the one the annotation names; mapLocationUuid is shown when the
     * annotation names none.
     */
    public static void focusAnnotation(FragmentActivity activity, String annotationUuid, String mapLocationUuid) {
        MapParentViewFragment fragment = newInstance(null);
        fragment.getParameters().putString(PARAMETER_ANNOTATION, annotationUuid);
        fragment.getParameters().putString(PARAMETER_MAP_LOCATION, mapLocationUuid);
        FragmentLauncher.addFragmentToBackStack(activity, fragment, KMShortcutsManager.KMShortcutsMeglinks.MAPS_MEGLINK);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (InteractiveMapView) view.findViewById(R.id.mapView);
        tabsContainer = view.findViewById(R.id.mapTabsContainer);
        tabs = (LinearLayout) view.findViewById(R.id.mapTabs);
        emptyText = (TextView) view.findViewById(R.id.mapEmptyText);
        emptyText.setText(LocalizationManager.getString("map_not_available"));
        loading = view.findViewById(R.id.mapLoading);

        resolveFocus();
        loadMaps();
        createTabs();

        if (maps.isEmpty()) {
            tabsContainer.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        MapLocation selected = maps.get(0);
        String selectedUuid = getParameters().getString(PARAMETER_MAP_LOCATION);
        for (MapLocation map : maps) {
            if (map.uuid != null && map.uuid.equals(selectedUuid)) {
                selected = map;
            }
        }
        showMap(selected);
    }

    @Override
    public void onResume() {
        if (isTitleUpdateAllowed() && getTitle() != null) {
            getActivity().setTitle(getTitle());
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        loadGeneration++;
        if (mapView != null) {
            mapView.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (!EventsManager.getInstance().isKMApp()) {
            addHomeMenuItem(menu);
        }
    }

    /** A tab was tapped: its tag is the index of its map. */
    @Override
    public void onClick(View v) {
        Object index = v.getTag();
        if (index instanceof Integer && (Integer) index < maps.size()) {
            showMap(maps.get((Integer) index));
        }
    }

    /**
     * Turns a destination node into its annotation, and an annotation into the map it names, once:
     * the results stay in the parameters, where later tab changes update the map.
     */
    private void resolveFocus() {
        Bundle parameters = getParameters();
        if (parameters.getBoolean(PARAMETER_FOCUS_RESOLVED)) {
            return;
        }
        parameters.putBoolean(PARAMETER_FOCUS_RESOLVED, true);
        Context context = getActivity();
        String nodeUuid = parameters.getString(PARAMETER_DESTINATION_NODE);
        if (nodeUuid != null) {
            NavigationUtils.Node node = NavigationUtils.getNode(context, nodeUuid);
            if (node != null) {
                parameters.putString(PARAMETER_ANNOTATION, node.getAnnotationUuid());
                if (getTitle() == null) {
                    setTitle(node.getLabel(context));
                }
            }
            if (getTitle() == null) {
                setTitle(LocalizationManager.getString("navigate"));
            }
        }
        String annotationUuid = parameters.getString(PARAMETER_ANNOTATION);
        if (!TextUtils.isEmpty(annotationUuid)) {
            parameters.putString(PARAMETER_MAP_LOCATION,
                    getMapLocationOfAnnotation(context, annotationUuid, parameters.getString(PARAMETER_MAP_LOCATION)));
        }
    }

    private static String getMapLocationOfAnnotation(Context context, String annotationUuid, String fallback) {
        ContentValues annotation = DBQueriesProvider.getAnnotationQuery(context, annotationUuid, EntityColumns.UUID, false)
                .toContentValues(context);
        String mapLocationUuid = annotation != null ? annotation.getAsString(EntityColumns.MAP_LOCATION) : null;
        return TextUtils.isEmpty(mapLocationUuid) ? fallback : mapLocationUuid;
    }

    /** Reads the visible maps in their order. */
    private void loadMaps() {
        maps.clear();
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.MAP_LOCATION;
        String table = DatabaseEntityHelper.getTableName(alias);
        Cursor cursor = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(alias),
                new String[] { EntityColumns.UUID, EntityColumns.TITLE, IMAGE_FILE },
                table + "." + EntityColumns.ACCESS + " = '1'", null, DatabaseEntityHelper.getSortOrder(alias));
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                maps.add(new MapLocation(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
    }

    /** One tab per map; the bar is hidden when there is only one map. */
    private void createTabs() {
        tabs.removeAllViews();
        tabsContainer.setVisibility(maps.size() > 1 ? View.VISIBLE : View.GONE);
        int padding = getResources().getDimensionPixelSize(R.dimen.map_tab_padding);
        for (int i = 0; i < maps.size(); i++) {
            MegTextView tab = new MegTextView(getActivity());
            tab.setText(maps.get(i).title);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void markSelectedTab(int selected) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            if (i == selected) {
                tab.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                tab.setTextColor(getResources().getColor(R.color.map_tab_selected_text));
            } else {
                tab.setBackgroundColor(getResources().getColor(R.color.map_tab_background));
                tab.setTextColor(getResources().getColor(R.color.map_tab_text));
            }
        }
    }

    /**
     * Selects the map and loads its image and annotations on a worker thread. The focused
     * annotation is zoomed onto when it is on this map; otherwise the whole map is shown.
     */
    private void showMap(final MapLocation map) {
        getParameters().putString(PARAMETER_MAP_LOCATION, map.uuid);
        markSelectedTab(maps.indexOf(map));
        mapView.clear();
        emptyText.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        final int generation = ++loadGeneration;
        final Context context = getActivity().getApplicationContext();
        final String path = TextUtils.isEmpty(map.imageFile) ? null
                : MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + map.imageFile;
        final String focusedUuid = getParameters().getString(PARAMETER_ANNOTATION);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Vector<MapAnnotation> annotations = null;
                try {
                    if (path != null) {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, bounds);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        while (bounds.outWidth / options.inSampleSize > MAX_BITMAP_SIZE
                                || bounds.outHeight / options.inSampleSize > MAX_BITMAP_SIZE) {
                            options.inSampleSize *= 2;
                        }
                        bitmap = BitmapFactory.decodeFile(path, options);
                        if (bitmap != null) {
                            float scale = bounds.outWidth > 0 ? (float) bitmap.getWidth() / bounds.outWidth : 1f;
                            annotations = MapAnnotation.getAnnotationsForMapLocation(context, map.uuid, scale);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loadedBitmap = bitmap;
                final Vector<MapAnnotation> loadedAnnotations = annotations;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration || getView() == null) {
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        if (loadedBitmap == null) {
                            emptyText.setVisibility(View.VISIBLE);
                            return;
                        }
                        boolean focusOnThisMap = false;
                        if (loadedAnnotations != null) {
                            for (MapAnnotation annotation : loadedAnnotations) {
                                if (annotation.getUuid() != null && annotation.getUuid().equals(focusedUuid)) {
                                    focusOnThisMap = true;
                                }
                            }
                        }
                        mapView.setBitmap(loadedBitmap, loadedAnnotations, focusOnThisMap ? focusedUuid : null, !focusOnThisMap);
                    }
                });
            }
        }).start();
    }
}
