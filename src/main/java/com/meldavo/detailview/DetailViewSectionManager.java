/*
 * Decides which sections a detail screen shows, in what order, and how each one is drawn.
 * getDetailViewSectionTitlesList picks the section names per entity type, from built-in arrays
 * when isKMApp() is true and from the event configuration otherwise. The other methods take one
 * section name and return its header icon, its layout margins, and whether it gets a card layout,
 * a bottom shadow or a footer. The three boolean lookups are separate switches, so they can
 * disagree: "header" has a footer but no card layout, and "contact_person" has a bottom shadow
 * without card margins.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.List;
import java.util.Vector;

/**
 * All members are static.
 */
public class DetailViewSectionManager {

    /**
     * Fixed section orders used when isKMApp() is true; each of these arrays starts with "header".
     */
    private static String[] kmExhibitorTabs = new String[]{"header", "contact_details", "description", "locations", "note", "share", "related_products", "related_people", "related_sessions", "related_documents", "related_categories", "brands", "contact_person"};
    private static String[] kmSessionTabs = new String[]{"header", "session_info", "contact_details", "survey", "description", "locations", "note", "share", "related_companies", "related_people", "related_sessions", "related_documents"};
    private static String[] kmProductTabs = new String[]{"header", "contact_details", "description", "locations", "note", "share", "related_companies", "related_sessions", "related_documents"};
    private static String[] kmPersonTabs = new String[]{"header", "survey", "contact_details", "description", "note", "share", "related_sessions", "related_documents"};
    private static String[] kmLocationTabs = new String[]{"header", "related_sessions"};
    private static String[] kmMoreTabs = new String[]{"header", "related_sessions"};

    /**
     * Returns a new Vector filled from the chosen array, so changing the list leaves the arrays
     * untouched. An unresolved alias, an entity with no case here, or a null array from the
     * configuration gives an empty list rather than null.
     */
    public static List<String> getDetailViewSectionTitlesList(DatabaseEntityHelper.DatabaseEntityAliases entityAlias){
        Vector<String> sectionsVector = new Vector<>();
        EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(entityAlias);
        String[] sections = null;

        if(entity != null){
            switch (entity){
                case BOOTH:
                    if(!EventsManager.getInstance().isKMApp()){
                        sections = CurrentEventConfigurationProvider.getDetailScreensExhibitorTabs();
                    }
                    else{
                        sections = kmExhibitorTabs;
                    }
                    break;
                case PERSON:
                    if(!EventsManager.getInstance().isKMApp()){
                        sections = CurrentEventConfigurationProvider.getDetailScreensPersonTabs();
                    }
                    else{
                        sections = kmPersonTabs;
                    }
                    break;
                case PRODUCT:
                    if(!EventsManager.getInstance().isKMApp()){
                        sections = CurrentEventConfigurationProvider.getDetailScreensProductTabs();
                    }
                    else{
                        sections = kmProductTabs;
                    }
                    break;
                case SESSION:
                    if(!EventsManager.getInstance().isKMApp()){
                        sections = CurrentEventConfigurationProvider.getDetailScreensSessionTabs();
                    }
                    else{
                        sections = kmSessionTabs;
                    }
                    break;
                case LOCATION:
                    if(!EventsManager.getInstance().isKMApp()){
                        sections = CurrentEventConfigurationProvider.getDetailScreensLocationTabs();
                    }
                    else{
                        sections = kmLocationTabs;
                    }
                    break;
                case MORE_TAB:
                    if(!EventsManager.getInstance().isKMApp()){
                        sections = CurrentEventConfigurationProvider.getDetailScreensMoreTabs();
                    }
                    else{
                        sections = kmMoreTabs;
                    }
                    break;
                // Attendees have no built-in order and use the configuration's tabs whether or not
                // isKMApp() is true.
                case ATTENDEES:
                    sections = CurrentEventConfigurationProvider.getDetailScreensAttendeesTabs();
                    break;
            }
        }

        if(sections != null){
            // Keeps the array's order, which is the order the sections are listed in; duplicate
            // names are kept as well.
            for(String section : sections){
                sectionsVector.add(section);
            }
        }

        return sectionsVector;
    }

    /**
     * Four names take their icon id from a theme attribute of the given context, while
     * "contact_details" and "note" use fixed drawables. A null title, an unlisted name, or a theme
     * lookup that yields 0 returns null.
     */
    public static Drawable getIconForDetailViewSection(final Context context, String sectionTitle) {

        if (sectionTitle != null) {
            int headerIconID = 0;

            switch (sectionTitle) {
                case "locations":
                    headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewRelatedLocationsSectionIcon);
                    break;
                case "contact_details":
                    headerIconID = R.drawable.contact_section_icon;
                    break;
                case "description":
                    headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewDescriptionSectionIcon);
                    break;
                case "related_documents":
                    headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewRelatedDocumentsSectionIcon);
                    break;
                case "note":
                    headerIconID = R.drawable.km_note_section_icon;
                    break;
                case "session_info":
                    headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewSessionTimeSectionIcon);
                    break;
                default:
                    break;
            }

            if (headerIconID != 0) {
                // The drawable is loaded through the application context's resources, although the
                // themed id was resolved with the passed context.
                final Drawable icon = MultiEventsApplication.getAppContext().getResources().getDrawable(headerIconID);
                // SRC_IN keeps the icon's alpha and replaces its colours, so the icon is drawn as
                // a solid white shape.
                icon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
                return icon;
            }
        }

        return null;
    }

    /**
     * Both sizes are MATCH_PARENT; margins are given in dp and converted with Utils.dpToPx. Card
     * sections get 12 dp on the left and right, others none: "description" with topMargin 8 and
     * bottomMargin 4 gives 12, 8, 12 and 4 dp, while "header" with the same values gives 0, 8, 0
     * and 4 dp.
     */
    public static ViewGroup.LayoutParams getCardViewLayoutParams(String sectionWithPadding, int topMargin, int bottomMargin){
        Context mContext = MultiEventsApplication.getAppContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        int leftAndRightMargin = 12;
        if(DetailViewSectionManager.isCardViewLayoutEnabled(sectionWithPadding)){
            params.setMargins(Utils.dpToPx(leftAndRightMargin, mContext), Utils.dpToPx(topMargin, mContext),
                    Utils.dpToPx(leftAndRightMargin, mContext), Utils.dpToPx(bottomMargin, mContext));
        } else {
            params.setMargins(Utils.dpToPx(0, mContext), Utils.dpToPx(topMargin, mContext),
                    Utils.dpToPx(0, mContext), Utils.dpToPx(bottomMargin, mContext));
        }

        return params;
    }

    /**
     * Unknown names fall through to the initial false, the same result as the explicit false
     * group. Matching is case-sensitive, and the names mix snake_case and CamelCase, so each name
     * must match its spelling here exactly.
     */
    public static boolean isCardViewLayoutEnabled(final String detailViewSection){
        boolean cardViewLayoutConfigurationEnabled = false;

        // detailViewSection must not be null, since a switch on a null String throws
        // NullPointerException; the same holds for the two methods below.
        switch (detailViewSection) {
            case "share":
            case "note":
            case "contact_details":
            case "description":
            case "locations":
            case "survey":
            case "related_documents":
            case "session_info":
            case "Tags":
            case "AboutMe":
            case "AboutMyCompany":
            case "AttendeeContactDetails":
            case "NetworkingButtons":
                cardViewLayoutConfigurationEnabled = true;
                break;
            case "title":
            case "image":
            case "image_title":
            case "ImageAndTitle":
            case "header":
            case "related_people":
            case "related_sessions":
            case "related_products":
            case "related_companies":
            case "related_categories":
            case "contact_person":
            case "brands":
                cardViewLayoutConfigurationEnabled = false;
                break;
        }

        return cardViewLayoutConfigurationEnabled;
    }

    /**
     * True for the same sections as isCardViewLayoutEnabled plus "contact_person" and "brands",
     * which get a shadow even though they have no card margins; unknown names give false.
     */
    public static boolean isCardViewLayoutBottomShadowEnabled(final String detailViewSection){
        boolean cardViewLayoutBottomShadowEnabled = false;

        switch (detailViewSection) {
            case "share":
            case "note":
            case "contact_details":
            case "description":
            case "locations":
            case "survey":
            case "related_documents":
            case "session_info":
            case "contact_person":
            case "brands":
            case "Tags":
            case "AboutMe":
            case "AboutMyCompany":
            case "AttendeeContactDetails":
            case "NetworkingButtons":
                cardViewLayoutBottomShadowEnabled = true;
                break;
            case "image_title":
            case "ImageAndTitle":
            case "title":
            case "image":
            case "header":
            case "related_people":
            case "related_sessions":
            case "related_products":
            case "related_companies":
            case "related_categories":
                cardViewLayoutBottomShadowEnabled = false;
                break;
        }

        return cardViewLayoutBottomShadowEnabled;
    }

    /**
     * True only for "header", "share", "note", "contact_details", "locations" and "session_info";
     * card sections such as "description", "survey" and "related_documents" get no footer, and
     * unknown names give false.
     */
    public static boolean isCardViewFooterEnabled(final String detailViewSection){
        boolean cardViewFooterEnabled = false;
        switch (detailViewSection) {
            case "header":
            case "share":
            case "note":
            case "contact_details":
            case "locations":
            case "session_info":
                cardViewFooterEnabled = true;
                break;
            case "image_title":
            case "ImageAndTitle":
            case "title":
            case "image":
            case "description":
            case "survey":
            case "related_documents":
            case "related_people":
            case "related_sessions":
            case "related_products":
            case "related_companies":
            case "related_categories":
            case "contact_person":
            case "brands":
            case "Tags":
            case "AboutMe":
            case "AboutMyCompany":
            case "AttendeeContactDetails":
            case "NetworkingButtons":
                cardViewFooterEnabled = false;
                break;
        }
        return cardViewFooterEnabled;
    }

    /**
     * Passes the MEGAppDetail styleable and the given attribute index to StylesAndThemesUtils
     * together with context; a result of 0 makes getIconForDetailViewSection return null.
     */
    private static int getResource(Context context, int resourceID){
        return StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, resourceID);
    }
}
