/*
 * Expandable list adapter that shows each detail section as a group, with the section's
 * MegCursorAdapter supplying the children. isCardViewEnabled, fixed at construction, selects one
 * of two parallel stores: plain adapters, or MegCardViewAdapter wrappers around them. Every getter
 * reads only the selected store. addGroup files a section under a position key in a map and
 * rebuilds the ordered vector from it, so groups appear sorted by key whatever the insertion
 * order. setOnClickListenersManager must be called before addGroup, because addGroup hands each
 * section the manager it holds at that moment.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.R;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.Vector;

public class DetailViewAdapter extends BaseExpandableListAdapter {
	Context context;
	/**
	 * Set only in the constructor. It selects which map and vector pair every method uses.
	 */
	private boolean isCardViewEnabled;

	/**
	 * Keyed by the position passed to addGroup; adding at an existing key replaces the entry. This
	 * map is the source for the vector below.
	 */
	private HashMap<Integer, MegCursorAdapter> detailViewChildAdapters = new HashMap<Integer, MegCursorAdapter>();
	private HashMap<Integer, MegCardViewAdapter> detailViewCardChildAdapters = new HashMap<Integer, MegCardViewAdapter>();
	/**
	 * Sorted snapshot of the map's values. The index here is the group position the list sees.
	 */
	private Vector<MegCursorAdapter> groupVector;
	private Vector<MegCardViewAdapter> groupCardVector;
	/**
	 * Handed to each section in addGroup. Sections added before it is set receive null.
	 */
	DetailViewActionListenerManager onClickListenersManager;

	public DetailViewAdapter(Context context, boolean isCardViewEnabled) {
		this.context = context;
		this.isCardViewEnabled = isCardViewEnabled;
		groupVector = new Vector<MegCursorAdapter>();
		groupCardVector = new Vector<MegCardViewAdapter>();
	}

	public int getGroupCount() {
		return isCardViewEnabled ? groupCardVector.size() : groupVector.size();
	}

	public int getChildrenCount(int groupPosition) {
		// The child count is the section adapter's own getCount, which for ContactDetailAdapter is
		// the size of its row list.
		return isCardViewEnabled ? groupCardVector.get(groupPosition).getCount() : groupVector.get(groupPosition).getCount();
	}

	public MegCursorAdapter getGroup(int groupPosition) {
		return isCardViewEnabled ? groupCardVector.get(groupPosition).getMegCursorAdapter() : groupVector.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return isCardViewEnabled ? groupCardVector.get(groupPosition).getItem(childPosition) : groupVector.get(groupPosition).getItem(childPosition);
	}

	/**
	 * hasStableIds returns false, so these ids are not expected to persist when groups change.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * For example, group 1 and child 3 give 4294967296 + 3 = 4294967299.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		// The group in the upper and the child in the lower 32 bits, so each pair has its own id.
		return ((long) groupPosition << 32) | childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Inflates a new header every time and ignores convertView.
		View view = View.inflate(parent.getContext(), getGroupLayout(), null);
		
		String detailSection = getDetailViewSection(groupPosition);
		RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup); 
		MegTextView txtVwGroupTitle = (MegTextView) view.findViewById(R.id.txtVwGroupTitle);
		ImageView imgVwGroupSeparator = (ImageView) view.findViewById(R.id.imgVwGroupSeparator);
		ImageView imgVwHeaderIcon = (ImageView) view.findViewById(R.id.detail_view_header_image);

		// Sections without a header collapse the whole header row, leaving only their children
		// visible.
		if (!sectionHasHeader(detailSection)) {
			layoutGroup.setVisibility(View.GONE);
			txtVwGroupTitle.setVisibility(View.GONE);
			if (imgVwGroupSeparator != null) {
				imgVwGroupSeparator.setVisibility(View.GONE);
			}
		} else {
			txtVwGroupTitle.setText(getDetailViewSectionTitle(groupPosition));
			txtVwGroupTitle.setTextColor(parent.getContext().getResources().
					getColor(android.R.color.white));

			// In card mode a section icon replaces the separator, and the background depends on
			// whether the section uses a card view layout.
			if (isCardViewEnabled) {
				// Replace separator with section header icon
				if (imgVwGroupSeparator != null) {
					imgVwGroupSeparator.setVisibility(View.GONE);
				}
				
				Drawable drawable = DetailViewSectionManager.getIconForDetailViewSection(context, detailSection);
				if (drawable != null) {
					imgVwHeaderIcon.setBackgroundDrawable(drawable);
				} else {
					imgVwHeaderIcon.setVisibility(View.GONE);
				}
				
				if (DetailViewSectionManager.isCardViewLayoutEnabled(detailSection) ) {
					// Set the header background for cards that have a card view layout
					Drawable background = context.getResources().
							getDrawable(R.drawable.km_detail_section_header_background);
					layoutGroup.setBackgroundDrawable(background);
				} else {
					ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape());
					rectShapeDrawable.getPaint().
					setColor(
							context.getResources().getColor(R.color.km_detail_view_header_color));
					LayerDrawable backgroundLayer = new LayerDrawable(new Drawable[] {rectShapeDrawable});
					layoutGroup.setBackgroundDrawable(backgroundLayer);
				}
				
				//Set layout params for each type of card
				setLayoutGroupParams(detailSection, layoutGroup, txtVwGroupTitle);
			} else {
				// 255 means fully opaque. With shading on, the alpha is computed from the group
				// position and the number of headerless groups, and the separator is hidden.
				int alpha = 255;

				if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
					// Adjust the shading of the header
					alpha = ColorUtils.getGroupBackgroundAlpha(groupPosition,
							getNumberOfAdaptersWithoutSectionHeader());
					imgVwGroupSeparator.setVisibility(View.GONE);
				} else {
					imgVwGroupSeparator.setVisibility(View.VISIBLE);
				}

				LayerDrawable backgroundLayer = ColorUtils
						.getGroupBackground(alpha);
				layoutGroup.setBackgroundDrawable(backgroundLayer);
			}
		}

		return view;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {	
					
		// Both stores get null for convertView and parent, so the section adapter builds a fresh
		// row each time.
		return isCardViewEnabled ? 
				groupCardVector.get(groupPosition).getView(childPosition, null, null) :
					groupVector.get(groupPosition).getView(childPosition, null, null);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		String detailSection;
		
		if (isCardViewEnabled) {
			detailSection = groupCardVector.get(groupPosition).getMegCursorAdapter().
					getDetailSection();
		} else {
			detailSection = groupVector.get(groupPosition).getDetailSection();
		}
		
		// Only these six sections are never selectable. "share" and "survey" have no header but
		// stay selectable, while "brands" has a header but is not selectable.
		return ! (detailSection.equalsIgnoreCase("image")
				|| detailSection.equalsIgnoreCase("title")
				|| detailSection.equalsIgnoreCase("image_title")
				|| detailSection.equalsIgnoreCase("header")
				|| detailSection.equalsIgnoreCase("session_info")
				|| detailSection.equalsIgnoreCase("brands")) ;
	}


	/**
	 * Rebuilds the vector by copying the map into a TreeMap, which orders keys ascending. Adding
	 * keys 5, 1, 3 gives the groups in order 1, 3, 5, so group position 0 is key 1. In card mode,
	 * re-adding a key also creates a new wrapper.
	 */
	public void addGroup(int position, MegCursorAdapter group) {
		group.setOnClickListenersManager(onClickListenersManager);
		
		if (isCardViewEnabled) {
			MegCardViewAdapter cardGroup = new MegCardViewAdapter(context, group);		
			cardGroup.setOnClickListenersManager(onClickListenersManager);
			detailViewCardChildAdapters.put(position, cardGroup);
			Map<Integer, MegCardViewAdapter> treeMap = new TreeMap<Integer, MegCardViewAdapter>(detailViewCardChildAdapters);
			groupCardVector.clear();			
			Iterator<Entry<Integer, MegCardViewAdapter>> entries = treeMap.entrySet().iterator();
			Entry<Integer, MegCardViewAdapter> entry;

			while (entries.hasNext()) {
				entry = entries.next();
				groupCardVector.add(entry.getValue());
			}
		} else {
			detailViewChildAdapters.put(position, group);
			Map<Integer, MegCursorAdapter> treeMap = new TreeMap<Integer, MegCursorAdapter>(detailViewChildAdapters);
			groupVector.clear();
			
			Iterator<Entry<Integer, MegCursorAdapter>> entries = treeMap.entrySet().iterator();
			Entry<Integer, MegCursorAdapter> entry;

			while (entries.hasNext()) {
				entry = entries.next();
				groupVector.add(entry.getValue());
			}
		}
		// Notifies the section adapter first, then this adapter, so the group's children and the
		// group list both refresh.
		group.notifyDataSetChanged();
		notifyDataSetChanged();
	}

	/**
	 * Clears only the current mode's store. The other store is never filled, because addGroup
	 * writes only to the mode fixed at construction.
	 */
	public void clearAllChildAdapters() {
		// The map and the vector the list reads are emptied, and the list is told.
		if (isCardViewEnabled) {
			detailViewCardChildAdapters.clear();
			groupCardVector.clear();
		} else {
			detailViewChildAdapters.clear();			
			groupVector.clear();
		}
		notifyDataSetChanged();
	}
	public void setOnClickListenersManager(DetailViewActionListenerManager detailViewActionListenerManager) {
		this.onClickListenersManager = detailViewActionListenerManager;
	}
	
	/**
	 * Counts every current group whose section has no header. The result feeds the shading alpha
	 * in getGroupView.
	 */
	private int getNumberOfAdaptersWithoutSectionHeader() {
		int adapterCounter = 0;
		
		if (isCardViewEnabled) {
			for (MegCardViewAdapter adapter : groupCardVector) {
				String sectionName = adapter.getMegCursorAdapter().getDetailSection();
				if (! sectionHasHeader(sectionName)) {
					++adapterCounter;
				}
			}
		} else {
			for (MegCursorAdapter adapter : groupVector) {
				String sectionName = adapter.getDetailSection();
				if (! sectionHasHeader(sectionName)) {
					++adapterCounter;
				}
			}
		}
		return adapterCounter;
	}
	
	/**
	 * In the KM app "session_info" returns true early, overriding the general list below where it
	 * has no header. "related_people" and "related_sessions" have no header there. All names are
	 * compared ignoring case.
	 */
	private boolean sectionHasHeader (String sectionName) {
		boolean sectionHasHeader = true;
		
		if (EventsManager.getInstance().isKMApp()) {
			//Related people and related sessions have no header
			if (sectionName.equalsIgnoreCase("session_info")) {
				return sectionHasHeader;
			} else if (sectionName.equalsIgnoreCase("related_people")
					|| sectionName.equalsIgnoreCase("related_sessions")) {
				return false;
			}
		}
		
		if (sectionName.equalsIgnoreCase("image")
				|| sectionName.equalsIgnoreCase("title")
				|| sectionName.equalsIgnoreCase("image_title")
				|| sectionName.equalsIgnoreCase("header")
				|| sectionName.equalsIgnoreCase("share")
				|| sectionName.equalsIgnoreCase("session_info")
				|| sectionName.equalsIgnoreCase("survey")
				) {
			sectionHasHeader = false;
		} 
		
		return sectionHasHeader;
	}
	
	/**
	 * The KM app uses its own group layout, which getGroupView expects to contain the header icon
	 * view.
	 */
	private int getGroupLayout() {
		int groupLayout = R.layout.detail_view_group_expandable;
		
		if (EventsManager.getInstance().isKMApp()) {
			groupLayout = R.layout.km_detail_view_group_expandable;
		}
		
		return groupLayout;
	}
	
	private String getDetailViewSectionTitle(int groupPosition) {
		String detailSectionTitle;
		if (isCardViewEnabled) {
			detailSectionTitle = groupCardVector.get(groupPosition).getMegCursorAdapter().getDetailSectionTitle();
		} else {
			detailSectionTitle = groupVector.get(groupPosition).getDetailSectionTitle();
		}
		return detailSectionTitle;
		
	}
	
	private String getDetailViewSection(int groupPosition) {
		String detailSection;
		if (isCardViewEnabled) {
			detailSection = groupCardVector.get(groupPosition).getMegCursorAdapter().getDetailSection();
		} else {
			detailSection = groupVector.get(groupPosition).getDetailSection();
		}
		return detailSection;
	}
	
	/**
	 * Unlike the other section checks, these names are compared case-sensitively. The four listed
	 * sections get the KM background, header font color, title margins of 24dp left and 6dp
	 * elsewhere, and a visible lower shadow; the layout params call passes 8 for them and 18 for
	 * all other sections.
	 */
	private void setLayoutGroupParams(String detailSection, RelativeLayout layoutGroup, MegTextView groupTitle) {
		if (detailSection.equals("related_categories") 
				|| detailSection.equals("related_products")
				|| detailSection.equals("related_companies")
                || detailSection.equals("brands")) {
			layoutGroup.setBackgroundColor(context.getResources().getColor(R.color.km_background_color));
			layoutGroup.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(detailSection, 8, 0));
			
			// Set color and margins for group title
			groupTitle.setTextColor(context.getResources().getColor(R.color.km_list_header_font_color));		
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) groupTitle.getLayoutParams();
			titleParams.setMargins(
					Utils.dpToPx(24, context), 
					Utils.dpToPx(6, context),
					Utils.dpToPx(6, context),
					Utils.dpToPx(6, context));
			groupTitle.setLayoutParams(titleParams);
			
			// Show the shadow on the lower border of the section header
			View lowerShadow = layoutGroup.findViewById(R.id.km_section_header_bottom_shadow);
			if (lowerShadow != null) {
				lowerShadow.setVisibility(View.VISIBLE);
			}
		} else {
			layoutGroup.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(detailSection, 18, 0));
		}
	}
}
