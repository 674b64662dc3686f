/*
 * Holds one attendee record and builds it from four sources: a server JSON object, a database
 * cursor row, a ContentValues set, or inbox ContentValues whose keys carry an "ATTENDEES." prefix.
 * Two constructors separate a list-only record, where detailsFetched is false and the detail
 * fields stay null, from a full detail record, where detailsFetched is true. JSON parsing picks
 * between them by whether an etag was passed. The cursor and plain ContentValues factories always
 * use the detail constructor. Websites kept in storage as one "|"-joined string are turned back
 * into a list.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendee implements Serializable {

    private String uuid;
    private String label;
    private String title;
    private String fullName;
    private String firstName;
    private String lastName;
    private String company;
    private String position;
    private String url;
    private String tableImageUrl;

    /**
     * Set only by the detail constructor; list-only records keep null here.
     */
    private String etag;
    /**
     * Comes only from which constructor ran, never from the etag value. A cursor row with a null
     * ETAG therefore still reports details as fetched.
     */
    private boolean detailsFetched;

    // details info.
    private String imageUrl;
    /**
     * These detail fields, like imageUrl above, stay null when the list-only constructor is used.
     */
    private String detailImageUrl;
    private String aboutMe;
    private String aboutMyCompany;
    private String phone;
    private String email;
    private ArrayList<String> webSites;
    private String twitter;
    private String xing;
    private String linkedInd;
    /**
     * Set by both constructors. When built from JSON it has already passed through
     * TagsManager.getSeparatedTags.
     */
    private String tags;

    /**
     * List-only constructor: it stores the title exactly as given, so it may be null. It leaves
     * etag, webSites and every other detail field null.
     */
    public Attendee(String uuid, String label, String title, String fullName, String firstName, String lastName,
                    String company, String position, String url, String tableImageUrl, String tags){

        this.uuid = uuid;
        this.label = label;
        this.title = title;
        this.fullName = fullName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
        this.position = position;
        this.url = url;
        this.tableImageUrl = tableImageUrl;
        this.tags = tags;

        this.detailsFetched = false;
    }

    /**
     * Detail constructor: it sets detailsFetched even when etag is null. The webSites list is
     * assigned by reference, not copied.
     */
    public Attendee(String uuid, String label, String title, String fullName, String firstName, String lastName,
                    String company, String position, String url, String tableImageUrl,
                    String etag, String imageUrl, String detailImageUrl, String aboutMe, String aboutMyCompany,
                    String phone, String email, ArrayList<String> webSites, String twitter, String xing, String linkedInd, String tags){

        this.uuid = uuid;
        this.label = label;
        // Only this constructor normalises the title through Utils.getNonNullString; the list-only
        // constructor does not.
        this.title = Utils.getNonNullString(title);
        this.fullName = fullName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.tags=tags;
        this.company = company;
        this.position = position;
        this.url = url;
        this.tableImageUrl = tableImageUrl;

        this.detailsFetched = true;

        this.etag = etag;
        this.imageUrl = imageUrl;
        this.detailImageUrl = detailImageUrl;
        this.aboutMe = aboutMe;
        this.aboutMyCompany = aboutMyCompany;
        this.phone = phone;
        this.email = email;
        this.webSites = webSites;
        this.twitter = twitter;
        this.xing = xing;
        this.linkedInd = linkedInd;
    }

    /**
     * Returns null when jsonObject is null. An etag of null gives a list-only record labelled with
     * sectionLabel. Any non-null etag, even an empty one, gives a detail record whose label comes
     * from the JSON "section" field instead.
     */
    public static Attendee attendeeFromJSON(JSONObject jsonObject, String etag, String sectionLabel) throws JSONException {

        Attendee attendee = null;

        if (jsonObject != null) {
            // Accepts both a bare attendee object and one wrapped as {"attendee": {...}}.
            if (jsonObject.has("attendee")) {
                jsonObject = jsonObject.getJSONObject("attendee");
            }

            String uuid = Utils.getStringFromJSON(jsonObject, "uuid");
            String label = sectionLabel;
            String url = Utils.getStringFromJSON(jsonObject, "url");
            String title = Utils.getStringFromJSON(jsonObject, "title");
            String firstName = Utils.getStringFromJSON(jsonObject, "first_name");
            String lastName = Utils.getStringFromJSON(jsonObject, "last_name");
            // The title is cut to eight characters here as well. With an empty title the format
            // leaves a leading space, e.g. " Ana Lee", which the trim below removes.
            String fullName = getFullName(title,firstName,lastName);
            fullName = fullName.trim();
            String company = Utils.getStringFromJSON(jsonObject, "company");
            String position = Utils.getStringFromJSON(jsonObject, "position");
            String tags = Utils.getStringFromJSON(jsonObject,"tags");
            tags = TagsManager.getSeparatedTags(tags);

            String tableImageUrl = Utils.getStringFromJSON(jsonObject, "meg_table_image_full_url");

            // The etag alone decides the path; nothing in the JSON is checked.
            boolean detailsFetched = (etag != null);
            if (detailsFetched == false) {
                attendee = new Attendee(uuid, label, title, fullName, firstName, lastName,
                        company, position, url, tableImageUrl, tags);
            } else {

                String imageUrl = Utils.getStringFromJSON(jsonObject, "image_full_url");
                String detailImageUrl = Utils.getStringFromJSON(jsonObject, "meg_basic_detail_image_full_url");


                // Replaces the caller's sectionLabel with the label sent in the detail payload.
                label = Utils.getStringFromJSON(jsonObject, "section");
                String aboutMe = Utils.getStringFromJSON(jsonObject, "about_me");
                String aboutMyCompany = Utils.getStringFromJSON(jsonObject, "about_my_company");
                String phone = Utils.getStringFromJSON(jsonObject, "phone");
                String email = Utils.getStringFromJSON(jsonObject, "email");
                ArrayList<String> webSites = null;
                // A missing or non-array "websites" entry makes getJSONArray throw. The catch then
                // substitutes an empty list, so this path never leaves webSites null.
                try {
                    webSites = NetworkingUtils.jsonArrayToArrayListOfStrings(jsonObject.getJSONArray("websites"));
                } catch (Exception e) {
                    e.printStackTrace();
                    webSites = new ArrayList<String>();
                }
                String twitter = Utils.getStringFromJSON(jsonObject, "twitter");
                String xing = Utils.getStringFromJSON(jsonObject, "xing");
                String linkedInd = Utils.getStringFromJSON(jsonObject, "linkedin");

                attendee = new Attendee(uuid, label, title, fullName, firstName, lastName,
                        company, position, url, tableImageUrl,
                        etag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, phone,
                        email, webSites, twitter, xing, linkedInd, tags);
            }
        }

        return attendee;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved it onto a row whose projection
     * includes all of these column names.
     */
    public static Attendee attendeeFromCursor(Cursor c) {
        String uuid = c.getString(c.getColumnIndex("UUID"));
        String label = c.getString(c.getColumnIndex("LABEL"));
        String title = c.getString(c.getColumnIndex("TITLE"));
        String fullName = c.getString(c.getColumnIndex("FULL_NAME"));
        String firstName = c.getString(c.getColumnIndex("FIRST_NAME"));
        String lastName = c.getString(c.getColumnIndex("LAST_NAME"));
        String company = c.getString(c.getColumnIndex("COMPANY"));
        String position = c.getString(c.getColumnIndex("POSITION"));
        String url = c.getString(c.getColumnIndex("URL"));
        String tableImageUrl = c.getString(c.getColumnIndex("TABLE_IMAGE_URL"));
        String imageUrl = c.getString(c.getColumnIndex("IMAGE_URL"));
        String detailImageUrl = c.getString(c.getColumnIndex("DETAIL_IMAGE_URL"));
        String aboutMe = c.getString(c.getColumnIndex("ABOUT_ME"));
        String tags = c.getString(c.getColumnIndex("TAGS"));
        String aboutMyCompany = c.getString(c.getColumnIndex("ABOUT_MY_COMPANY"));
        String phone = c.getString(c.getColumnIndex("PHONE"));
        String email = c.getString(c.getColumnIndex("EMAIL"));
        String websitesStr = c.getString(c.getColumnIndex("WEBSITES"));
        ArrayList<String>websites;
        // A null or empty WEBSITES column gives an empty list; anything else is split by
        // NetworkingUtils.stringToArrayList with "|" as the separator.
        if(!TextUtils.isEmpty(websitesStr)){
            websites = NetworkingUtils.stringToArrayList(websitesStr, "|");
        }else{
            websites = new ArrayList<String>(0);
        }

        String twitter = c.getString(c.getColumnIndex("TWITTER"));
        String xing = c.getString(c.getColumnIndex("XING"));
        String linkedInd = c.getString(c.getColumnIndex("LINKEDIN"));
        String eTag  = c.getString(c.getColumnIndex("ETAG"));

        // Always uses the detail constructor, so a row cached from a list fetch still comes back
        // with isDetailsFetched() true.
        return new Attendee(uuid, label, title, fullName, firstName, lastName,company, position, url, tableImageUrl,
                eTag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, phone,
                email, websites, twitter, xing, linkedInd, tags);
    }

    /**
     * Mirrors attendeeFromCursor over the same key names, for values not yet written to or just
     * read from the database.
     */
    public static Attendee attendeeFromContentValues(ContentValues contentValues) {
        String uuid = contentValues.getAsString("UUID");
        String label = contentValues.getAsString("LABEL");
        String title = contentValues.getAsString("TITLE");
        String fullName = contentValues.getAsString("FULL_NAME");
        String firstName = contentValues.getAsString("FIRST_NAME");
        String lastName = contentValues.getAsString("LAST_NAME");
        String company = contentValues.getAsString("COMPANY");
        String position = contentValues.getAsString("POSITION");
        String url = contentValues.getAsString("URL");
        String tableImageUrl = contentValues.getAsString("TABLE_IMAGE_URL");

        String imageUrl = contentValues.getAsString("IMAGE_URL");
        String detailImageUrl =contentValues.getAsString("DETAIL_IMAGE_URL");
        String aboutMe = contentValues.getAsString("ABOUT_ME");
        String tags = contentValues.getAsString("TAGS");
        String aboutMyCompany = contentValues.getAsString("ABOUT_MY_COMPANY");
        String phone = contentValues.getAsString("PHONE");
        String email = contentValues.getAsString("EMAIL");
        String websitesStr = contentValues.getAsString("WEBSITES");
        ArrayList<String>websites;
        if(!TextUtils.isEmpty(websitesStr)){
            websites = NetworkingUtils.stringToArrayList(websitesStr, "|");
        }else{
            websites = new ArrayList<String>(0);
        }

        String twitter = contentValues.getAsString("TWITTER");
        String xing = contentValues.getAsString("XING");
        String linkedInd = contentValues.getAsString("LINKEDIN");
        String eTag  = contentValues.getAsString("ETAG");

        return new Attendee(uuid, label, title, fullName, firstName, lastName,company, position, url, tableImageUrl,
                eTag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, phone,
                email, websites, twitter, xing, linkedInd, tags);
    }

    /**
     * Reads a joined inbox row: the uuid comes from REMOTE_PARTICIPANT_UUID and the other fields
     * from "ATTENDEES."-prefixed keys. Label and url are always null, and the list-only
     * constructor leaves detailsFetched false.
     */
    public static Attendee initForInbox(ContentValues cv){
        String uuid = cv.getAsString("REMOTE_PARTICIPANT_UUID");
        String label = null;
        String title = cv.getAsString("ATTENDEES.TITLE");
        String fullName = cv.getAsString("ATTENDEES.FULL_NAME");
        String firstName = cv.getAsString("ATTENDEES.FIRST_NAME");
        String lastName = cv.getAsString("ATTENDEES.LAST_NAME");
        String company = cv.getAsString("ATTENDEES.COMPANY");
        String position = cv.getAsString("ATTENDEES.POSITION");
        String url = null;
        String tableImageUrl = cv.getAsString("ATTENDEES.TABLE_IMAGE_URL");
        String tags = cv.getAsString("ATTENDEES.TAGS");
        return new Attendee(uuid,label,title,fullName,firstName,lastName,company,position,url,tableImageUrl,tags);
    }

    /**
     * Both the Jabber id and the Jabber password are the attendee's uuid.
     */
    public String getJabberId(){
        return getUuid();
    }

    public String getJabberPassword(){
        return getUuid();
    }

    public String getUuid() {
        return uuid;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Titles longer than eight characters are shortened for display, e.g. "Professor" becomes
     * "Professo...". Titles of eight or fewer characters, and null, are returned unchanged.
     */
    public String getTitle() {
        if(title!=null && title.length()>8){
           return title.substring(0,8).trim() + "...";
        }
        return title;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Joins title, first and last name with single spaces after the same eight-character title
     * cut, e.g. ("Dr", "Ana", "Lee") gives "Dr Ana Lee". A null or empty title becomes "" and
     * leaves a leading space, which callers such as attendeeFromJSON trim.
     */
    public static String getFullName(String title, String firstName, String lastName){

        if(title!=null && title.length()>8){
            title = title.substring(0,8).trim() + "...";
        }

        return String.format("%s %s %s", (TextUtils.isEmpty(title)) ? "" : title, firstName, lastName);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getTableImageUrl() {
        return tableImageUrl;
    }

    public String getEtag() {
        return etag;
    }

    public boolean isDetailsFetched() {
        return detailsFetched;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getTags() {
        return tags;
    }

    public String getAboutMyCompany() {
        return aboutMyCompany;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public ArrayList<String> getWebSites() {
        return webSites;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getXing() {
        return xing;
    }

    public String getLinkedInd() {
        return linkedInd;
    }

    /**
     * Takes the first letter of the first and last names, e.g. "Ana" and "Lee" give "AL". If
     * either name is null or empty, substring throws, the exception is logged, and "NO" is
     * returned.
     */
    public String getInitials(){
        String initials = "NO";
        try {
            String firstLetter = getFirstName().substring(0, 1);
            String secondLetter = getLastName().substring(0, 1);
            initials = firstLetter.concat(secondLetter);
        }catch (Exception e){
            e.printStackTrace();
        }

        return initials;
    }

}
