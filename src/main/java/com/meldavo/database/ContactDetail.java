/*
 * Turns one database row into a contact record that holds an address, websites, phones, emails and
 * social handles. Each static loader pairs a query or cursor with one of four setters, and each
 * setter expects a different row shape. setValues and setSessionOrganizerValues read columns by
 * position, setAttendeeContactDetailValues reads them by name, and setMoreTabValues reads them by
 * key after copying the row. The loaders return null when no row is found. Loaders that run their
 * own query close the cursor, while most FromCursor variants close the caller's cursor only after
 * reading a row.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.nativenetworking.NetworkingUtils;

import java.util.Vector;

public class ContactDetail
{
    /**
     * These three social handles are assigned only by setAttendeeContactDetailValues, so they stay
     * null for every other loader.
     */
    String xing;
    String twitter;
    String linkedInd;
    private String uuid;
    private int id;
    /**
     * The empty-string defaults last only until a setter runs, since the positional setters copy
     * the cursor text as it is, including null.
     */
    private String country = "";
    private String city = "";
    private String zip = "";
    private String address = "";
    /**
     * Only setSessionOrganizerValues assigns this name, so other loaders leave it as an empty
     * string.
     */
    private String companyOrFullName = "";

    /**
     * These vectors start empty, but the setters may replace them with null, so callers must
     * handle both an empty vector and null.
     */
    private Vector<String> webSites = new Vector<String>();
    private Vector<Phone> phones = new Vector<Phone>();
    private Vector<Email> email = new Vector<Email>();

    public int getId()
    {
        return id;
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getCountry()
    {
        return country;
    }

    public String getCity()
    {
        return city;
    }

    public String getZip()
    {
        return zip;
    }

    public String getAddress()
    {
        return address;
    }

    /**
     * Returns the field itself rather than a copy, so a caller that changes the vector changes
     * this object.
     */
    public Vector<String> getWebSites()
    {
        return webSites;
    }

    public Vector<Phone> getPhones()
    {
        return phones;
    }

    public Vector<Email> getEmail()
    {
        return email;
    }

    public String getXing()
    {
        return xing;
    }

    public String getTwitter()
    {
        return twitter;
    }

    public String getLinkedin()
    {
        return linkedInd;
    }

    public String getCompanyOrFullName()
    {
        return companyOrFullName;
    }


    public void setValues(Cursor c){
        // Starting at -1 makes each ++i yield 0, 1, 2 and so on, so the row must list id, uuid,
        // country, city, zip, address, websites, phone and email in that order at indexes 0 to 8.
        int i = -1;
        id = c.getInt(++i);
        uuid = c.getString(++i);
        country = c.getString(++i);
        city = c.getString(++i);
        zip = c.getString(++i);
        address = c.getString(++i);
        String web = c.getString(++i);
        // Text shorter than two characters after trimming yields null rather than a list, so ","
        // gives null while "a,b" gives two entries.
        if (web != null && web.trim().length() > 1)
        {
            webSites = DatabaseUtils.getVectorFromCommaSeparatedString(web);
        }
        else
        {
            webSites = null;
        }
        // Unlike websites, the phone and email text goes straight to the parsers without a length
        // check.
        phones = Phone.getPhoneVector(c.getString(++i));
        email = Email.getEmailVector(c.getString(++i));
    }

    /**
     * Gets the contact details record for a specific contact
     *
     * @param context application context
     * @param uuid contact uuid
     * @return contact details object
     */
    public static ContactDetail getContactDetails(Context context, String uuid)
    {
        ContactDetail contactDetail = null;
        // The try/finally closes the cursor even if setValues throws, and the method returns null
        // when the query yields no row.
        Cursor c = DBQueriesProvider.getContactDetailsQuery(context,
                uuid).toCursor(context);
        try
        {
            if (c != null && c.moveToFirst())
            {
                contactDetail = new ContactDetail();
                contactDetail.setValues(c);
            }
        }
        finally
        {
            if (c != null) c.close();
        }

        return contactDetail;
    }

    public static ContactDetail getContactDetailsFromCursor(Cursor cursor)
    {
        ContactDetail contactDetail = null;

        // The cursor is closed only inside this branch, so an empty cursor stays open and remains
        // the caller's to close.
        if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            contactDetail = new ContactDetail();
            contactDetail.setValues(cursor);
            cursor.close();
        }

        return contactDetail;
    }

    public static ContactDetail getAttendeeContactDetailsFromCursor(Cursor cursor)
    {
        ContactDetail atendeeContactDetail = null;

        // This variant never closes the cursor, even after reading a row, so the caller keeps
        // ownership of it.
        if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() && !cursor.isClosed())
        {
            atendeeContactDetail = new ContactDetail();
            atendeeContactDetail.setAttendeeContactDetailValues(cursor);
        }

        return atendeeContactDetail;
    }

    public void setAttendeeContactDetailValues(Cursor cursor){
        // Reading columns by name means the attendee query may order its columns in any way.
        uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        String web = cursor.getString(cursor.getColumnIndex("WEBSITES"));
        if (web != null && web.trim().length() > 1)
        {
            // The attendee website column is split on "|", unlike the comma-separated format the
            // other setters use.
            webSites =
                new Vector<String>(NetworkingUtils.stringToArrayList(web, "|"));
        }
        else
        {
            webSites = null;
        }
        phones = Phone.getPhoneVector(cursor.getString(cursor.getColumnIndex("PHONE")));

        String cursorMail = cursor.getString(cursor.getColumnIndex("EMAIL"));

        // An empty address leaves the email field as it was, which is an empty vector on a new
        // object, while a non-empty one becomes a single Email entry.
        if(!TextUtils.isEmpty(cursorMail)){
            Vector<Email> emailVector = new Vector<Email>();
            Email mail = new Email();
            mail.setAddress(cursorMail);
            emailVector.add(mail);
            email = emailVector;
        }

        // The social handles are copied unchecked and may be null.
        twitter = cursor.getString(cursor.getColumnIndex("TWITTER"));
        xing = cursor.getString(cursor.getColumnIndex("XING"));
        linkedInd = cursor.getString(cursor.getColumnIndex("LINKEDIN"));
    }

    public static ContactDetail getMoreTabContactDetails(Context context, String uuid)
    {
        ContactDetail contactDetail = null;
        // The More tab query is filtered on the UUID column with the given uuid, and the cursor is
        // closed once the first row has been read.
        Cursor c = DBQueriesProvider.getMoreTabQuery(context,
                EntityColumns.UUID, uuid, null, true, true).toCursor(context);
        if (c != null && c.moveToFirst())
        {
            contactDetail = new ContactDetail();
            contactDetail.setMoreTabValues(c);
        }
        if (c != null) c.close();

        return contactDetail;
    }

    public void setMoreTabValues(Cursor c){
        ContentValues cv = new ContentValues();
        // Copying the row into ContentValues lets the values be read by MORE_TAB column key,
        // independent of the column order.
        DatabaseUtils.copyCursorToContentValues(c,cv);
        uuid = cv.getAsString(EntityColumns.MORE_TAB.UUID);
        String web = cv.getAsString(EntityColumns.MORE_TAB.WEBSITE);
        if (web != null && web.trim().length() > 1)
        {
            webSites = DatabaseUtils.getVectorFromCommaSeparatedString(web);
        }
        else
        {
            webSites = null;
        }
        String phoneString = cv.getAsString(EntityColumns.MORE_TAB.PHONE);
        // Unlike setValues, short phone text also yields null here, so "5" sets phones to null
        // rather than parsing it.
        if (phoneString != null && phoneString.trim().length() > 1)
        {
            phones = Phone.getPhoneVector(phoneString);
        }
        else
        {
            phones = null;
        }
        String emaiString = cv.getAsString(EntityColumns.MORE_TAB.EMAIL);
        // Email follows the same two-character rule, so a blank address column makes getEmail
        // return null.
        if (emaiString != null && emaiString.trim().length() > 1)
        {
            email = Email.getEmailVector(emaiString);
        }
        else
        {
            email = null;
        }
    }

    public static ContactDetail getMoreTabContactDetailsFromCursor(Cursor cursor)
    {
        ContactDetail contactDetail = null;

        if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            contactDetail = new ContactDetail();
            contactDetail.setMoreTabValues(cursor);
            cursor.close();
        }

        return contactDetail;
    }

    /**
     * Gets the organizer contact details for a session
     *
     * @param context context
     * @param sessionUuid session uuid
     * @return contact details object
     */
    public static ContactDetail getSessionOrganizerContactDetails(Context context, String sessionUuid)
    {
        ContactDetail contactDetail = null;
        Cursor c = DBQueriesProvider.getSessionOrganizerQuery(context,
                sessionUuid).toCursor(context);
        if (c != null && c.moveToFirst())
        {
            contactDetail = new ContactDetail();
            contactDetail.setSessionOrganizerValues(c);
        }
        if (c != null) c.close();

        return contactDetail;
    }

    /**
     * The first nine columns match setValues, and the organizer's name follows them.
     */
    public void setSessionOrganizerValues(Cursor c){
        int i = -1;
        id = c.getInt(++i);
        uuid = c.getString(++i);
        country = c.getString(++i);
        city = c.getString(++i);
        zip = c.getString(++i);
        address = c.getString(++i);
        String web = c.getString(++i);
        if (web != null && web.trim().length() > 1)
        {
            webSites = DatabaseUtils.getVectorFromCommaSeparatedString(web);
        }
        else
        {
            webSites = null;
        }
        phones = Phone.getPhoneVector(c.getString(++i));
        email = Email.getEmailVector(c.getString(++i));

        // falls back to the next column when the first name column is empty
        companyOrFullName = c.getString(++i);
        if(TextUtils.isEmpty(companyOrFullName)){
            // The extra ++i moves on to index 10, so when index 9 is null or empty the name comes
            // from index 10, and when index 9 has text index 10 is never read.
            companyOrFullName = c.getString(++i);
        }
    }

    /**
     * Reads the session organizer contact details from the first cursor record
     *
     * @param cursor cursor on contact details record
     * @return contact details object
     */
    public static ContactDetail getSessionOrganizerContactDetailsFromCursor(Cursor cursor)
    {
        ContactDetail contactDetail = null;

        // The cursor is closed only when a row was read, so an empty cursor is left for the caller
        // to close.
        if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            contactDetail = new ContactDetail();
            contactDetail.setSessionOrganizerValues(cursor);
            cursor.close();
        }

        return contactDetail;
    }
}
