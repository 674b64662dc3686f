package com.meldavo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Small helpers shared across the app: bitmaps, keyboard, JSON strings, sizes, and the intents
 * that hand text, mail and contacts over to other apps.
 */
public class Utils {

    public static Bitmap getDecodedBitmapFromResources(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * Hides the soft keyboard shown for the window of the given token. Does nothing without an
     * activity or a token.
     */
    public static void hideKeyBoard(Activity activity, IBinder windowToken) {
        if (activity == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** The string itself, or "" for null. */
    public static String getNonNullString(String value) {
        return value == null ? "" : value;
    }

    /**
     * The value of the key as a string; null when the object is null, or the key is missing or
     * holds JSON null.
     */
    public static String getStringFromJSON(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key, null);
    }

    public static void changeLayerTypeToSoftware(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The id of the integer resource with the given name, 0 when there is none. Resources are
     * compiled under the application's manifest package, so that package is used for the lookup.
     */
    public static int getResourcesInteger(String name) {
        Context context = MultiEventsApplication.getAppContext();
        return context.getResources().getIdentifier(name, "integer", context.getPackageName());
    }

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** Offers the text with its subject to any app that can send plain text. */
    public static void share(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startExternalActivity(context, Intent.createChooser(intent, LocalizationManager.getString("share")));
    }

    /** Opens a mail to one address; a null body leaves the mail text empty. */
    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        // EXTRA_EMAIL must be a String array, even for a single recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        startExternalActivity(context, Intent.createChooser(intent, LocalizationManager.getString("email")));
    }

    /** Lets the user pick one of the contact's addresses, then mails it as sendEmail does. */
    public static void showMultiEmailsDialog(final Context context, ContactDetail contactDetail,
                                             final String subject, final String body) {
        Vector<Email> emails = contactDetail.getEmail();
        if (emails == null || emails.isEmpty()) {
            return;
        }
        final String[] addresses = new String[emails.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = emails.get(i).getAddress();
        }
        new AlertDialog.Builder(context)
                .setTitle(LocalizationManager.getString("email"))
                .setItems(addresses, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail(context, addresses[which], subject, body);
                    }
                })
                .setNegativeButton(LocalizationManager.getString("cancel"), null)
                .show();
    }

    /**
     * Opens the contacts app's insert screen filled with the name, up to three phone numbers
     * (fax numbers typed as work fax), up to three addresses, the postal address and the websites.
     */
    public static void exportToAddressBook(Context context, ContactDetail contactDetail, String name) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

        Vector<Phone> phones = contactDetail.getPhones();
        if (phones != null) {
            String[] numberKeys = { ContactsContract.Intents.Insert.PHONE,
                    ContactsContract.Intents.Insert.SECONDARY_PHONE,
                    ContactsContract.Intents.Insert.TERTIARY_PHONE };
            String[] typeKeys = { ContactsContract.Intents.Insert.PHONE_TYPE,
                    ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                    ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE };
            int i = 0;
            for (Phone phone : phones) {
                if (i >= numberKeys.length) {
                    break;
                }
                if (TextUtils.isEmpty(phone.getNumber())) {
                    continue;
                }
                boolean isFax = phone.getType() != null && phone.getType().contains("fax");
                intent.putExtra(numberKeys[i], phone.getNumber());
                intent.putExtra(typeKeys[i], isFax
                        ? ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK
                        : ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                i++;
            }
        }

        Vector<Email> emails = contactDetail.getEmail();
        if (emails != null) {
            String[] emailKeys = { ContactsContract.Intents.Insert.EMAIL,
                    ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                    ContactsContract.Intents.Insert.TERTIARY_EMAIL };
            int i = 0;
            for (Email email : emails) {
                if (i >= emailKeys.length) {
                    break;
                }
                if (TextUtils.isEmpty(email.getAddress())) {
                    continue;
                }
                intent.putExtra(emailKeys[i], email.getAddress());
                i++;
            }
        }

        String address = getContactAddress(contactDetail);
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        }

        Vector<String> webSites = contactDetail.getWebSites();
        if (webSites != null && !webSites.isEmpty()) {
            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            for (String webSite : webSites) {
                if (TextUtils.isEmpty(webSite)) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Website.URL, webSite.trim());
                row.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
                data.add(row);
            }
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }

        startExternalActivity(context, intent);
    }

    /**
     * The dialable part of a phone text: digits, with a leading "+" kept. A "(0)" after an
     * international prefix is dropped, so "+49 (0)89 123-45" gives "+498912345". Null when the
     * text holds no digit.
     */
    public static String getPhoneNumber(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        boolean international = value.startsWith("+") || value.startsWith("00");
        if (international) {
            value = value.replace("(0)", "");
        }
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isDigit(c)) {
                number.append(c);
            } else if (c == '+' && number.length() == 0) {
                number.append(c);
            }
        }
        if (number.length() == 0 || (number.length() == 1 && number.charAt(0) == '+')) {
            return null;
        }
        return number.toString();
    }

    /**
     * The postal address on one line, "address, zip city, country", leaving out empty parts;
     * "" when all are empty.
     */
    public static String getContactAddress(ContactDetail contactDetail) {
        if (contactDetail == null) {
            return "";
        }
        String zipAndCity = (getNonNullString(contactDetail.getZip()).trim() + " "
                + getNonNullString(contactDetail.getCity()).trim()).trim();
        String[] parts = { getNonNullString(contactDetail.getAddress()).trim(), zipAndCity,
                getNonNullString(contactDetail.getCountry()).trim() };
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (part.length() > 0) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(part);
            }
        }
        return result.toString();
    }

    /**
     * Makes a description readable by Html.fromHtml: plain text (no tags) is escaped and gets its
     * line breaks as &lt;br&gt;; HTML is returned as it is.
     */
    public static String getDescriptionToSupportedHtmlFormat(Context context, String description) {
        if (description == null) {
            return "";
        }
        if (description.matches("(?s).*<[a-zA-Z/!][^>]*>.*")) {
            return description;
        }
        String text = description.replace("\r\n", "\n").replace('\r', '\n');
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }

    /** Drops &lt;style&gt; blocks and style attributes, so the text takes the view's own look. */
    public static String removeStyleFromDescription(String description) {
        if (description == null) {
            return null;
        }
        return description
                .replaceAll("(?is)<style[^>]*>.*?</style>", "")
                .replaceAll("(?i)\\s+style\\s*=\\s*\"[^\"]*\"", "")
                .replaceAll("(?i)\\s+style\\s*=\\s*'[^']*'", "");
    }

    /**
     * Starts an activity that leaves the app. A context that is no activity needs a new task;
     * a missing target app is reported with a toast.
     */
    static void startExternalActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, LocalizationManager.getString("compatible_application_not_found"),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
