/*
 * Builds a flat list of contact rows (address, phones, fax, mail, web links, social handles,
 * company) from a database cursor and shows each one as an icon-and-text row. Call
 * setContactDetailElements before initContactDetails, because initContactDetails walks
 * contactElements, which is null until then. initContactDetails picks a ContactDetail parser by
 * entity alias, then follows the chosen KeyValue order and adds one ContactDetailItem per
 * non-empty value to elements. getCount, getItem and getView all read elements. A tap on a row
 * passes its position to the shared click-listener manager.
 */
package com.meldavo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.Vector;

public class ContactDetailAdapter extends MegCursorAdapter implements View.OnClickListener {
	Context context;
	
	/**
	 * Kinds of contact row. The display order comes from contactElements, not from the order
	 * declared here.
	 */
	public static enum KeyValue {
		NONE, COMPANY, ADDRESS, EMAIL, WEBSITE, PHONE, FAX, TWITTER, XING, LINKEDIN
	}
	
	/**
	 * One displayed row: its text, its kind, and the entity alias and uuid parsed from meglink at
	 * the moment the row was added.
	 */
	public static class ContactDetailItem {
		public String value;
		public int icon;
		public KeyValue type;
		public DatabaseEntityHelper.DatabaseEntityAliases entity;
		public String uuid;		
	}

	/**
	 * Holds the rows. getCount, getItem and getView are overridden to read this list rather than
	 * the cursor.
	 */
	protected Vector<ContactDetailItem> elements = new Vector<ContactDetailItem>();
	/**
	 * Display order of row kinds, set by setContactDetailElements. It stays null until that call.
	 */
	private KeyValue[] contactElements;	

	public ContactDetailAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		this.context = context;
	}

	@Override 
	public int getCount() {
		return elements.size();
	}

	@Override 
	public Object getItem(int position) {
		return elements.elementAt(position);
	}

	@Override 
	public long getItemId(int position) {
		// Every row reports id 0. Rows are told apart by position, which getView stores in each
		// view's tag.
		return 0;
	}

	@Override 
	public boolean isEnabled(int position) {
		// Reports every row as disabled. Taps are handled instead by the click listener that
		// getView sets on each row view.
		return false;
	}

	@SuppressLint("InflateParams")
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layout = getResource(R.styleable.MEGAppDetail_detailViewContactSectionItemLayout);

		
        // Inflates a new view on every call; convertView is not reused. The position tag is what
        // onClick later reads back.
        View view = inflater.inflate(layout, null);
        view.setTag(position);
        view.setOnClickListener(this);
        ContactDetailItem element = elements.elementAt(position);

        ImageView picture = (ImageView)view.findViewById(R.id.icon);
        picture.setImageResource(element.icon);
        TextView value = (TextView) view.findViewById(R.id.value);
        if (value != null) {
            value.setText(element.value);
            value.setMaxLines(1);
        }

        // 0 stays for NONE. -1 marks COMPANY, whose icon and divider are hidden below.
        int iconImage = 0;
        ContactDetailItem keyValueType = elements.get(position);
        switch(keyValueType.type) {
        case EMAIL:
            iconImage = getResource(R.styleable.MEGAppDetail_contactDetailMail);
            break;
        case FAX:
            iconImage = getResource(R.styleable.MEGAppDetail_contactDetailFax);
            break;
        case PHONE:
            iconImage = getResource(R.styleable.MEGAppDetail_contactDetailPhone);
            break;
        case WEBSITE:
            iconImage = getResource(R.styleable.MEGAppDetail_contactDetailLink);
            break;
        case ADDRESS:
            // Lifts the one-line limit set above so that long addresses wrap. The size is given in
            // sp, the unit setTextSize(float) uses.
            iconImage = getResource(R.styleable.MEGAppDetail_contactDetailAddress);
            //Multiline and intended for big text
            if (value != null) {
                value.setSingleLine(false);
                value.setMaxLines(Integer.MAX_VALUE);
                value.setTextSize(14);
            }
            break;
        case XING:
            iconImage = R.drawable.action_xing_dark;
            break;
        case LINKEDIN:
            iconImage = R.drawable.action_linkedin_dark;
            break;
        case TWITTER:
            iconImage = R.drawable.action_twitter_dark;
            break;
        case COMPANY: 
            iconImage = -1;
            break;
        case NONE:
            break;
        default:
            break;
        }
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        if (iconView != null) {
            // For a COMPANY row, the layout must contain R.id.divider, because that view is hidden
            // without a null check.
            if (iconImage == -1) {
                iconView.setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                iconView.setImageResource(iconImage);
                // In the KM app every icon is tinted: fax icons grey, all other icons the event's
                // primary color.
                if (EventsManager.getInstance().isKMApp()) {
                    if (keyValueType.type == KeyValue.FAX) {
                        iconView.setColorFilter(Color.parseColor("#AAAAAA"));
                    } else {
                        iconView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    }
                }
            }
        }

        // In the KM app the first row hides its item divider, so no line appears above the list.
        if (EventsManager.getInstance().isKMApp() && position == 0) {
            View item_divider = view.findViewById(R.id.item_divider);
            item_divider.setVisibility(View.GONE);
        }

		return view;
	}
	
	@Override
	public void setMeglink(String meglink) {
		this.meglink = meglink;
	}

	/**
	 * Matches by enum name, ignoring case. ATTENDEES gives phone, email, website, twitter, xing,
	 * linkedin. SESSION in the KM app starts with company then address. Every other case,
	 * including SESSION outside the KM app, gets ADDRESS, PHONE, FAX, EMAIL, WEBSITE.
	 */
	public void setContactDetailElements(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB.name())) {
            contactElements = new KeyValue[]{  KeyValue.PHONE, KeyValue.EMAIL, KeyValue.WEBSITE };
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name())) {
            contactElements = new KeyValue[]{  KeyValue.PHONE, KeyValue.EMAIL, KeyValue.WEBSITE, KeyValue.TWITTER, KeyValue.XING, KeyValue.LINKEDIN };
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())
                && EventsManager.getInstance().isKMApp()) {
            contactElements = new KeyValue[]{  KeyValue.COMPANY, KeyValue.ADDRESS, KeyValue.PHONE, KeyValue.FAX, KeyValue.EMAIL, KeyValue.WEBSITE };
        } else {
            contactElements = new KeyValue[]{  KeyValue.ADDRESS, KeyValue.PHONE, KeyValue.FAX, KeyValue.EMAIL, KeyValue.WEBSITE };
        }
	}
	
	/**
	 * Returns with the list untouched if the cursor is null or closed. Otherwise it clears the
	 * list first, so if the parser returns null the list is left empty.
	 */
	public void initContactDetails(Cursor c, DatabaseEntityHelper.DatabaseEntityAliases type) {
		if(c == null || c.isClosed()) {
			return;
		}

		elements.clear();
		notifyDataSetChanged();
		ContactDetail contactDetails = null;
		// The branches match setContactDetailElements, so the same entity gets both the parser and
		// the row order meant for it.
		if (type.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB.name())) {
            contactDetails = ContactDetail.getMoreTabContactDetailsFromCursor(c);
        } else if (type.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name())){
		    contactDetails = ContactDetail.getAttendeeContactDetailsFromCursor(c);
        } else if (type.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())
                && EventsManager.getInstance().isKMApp()) {
            contactDetails = ContactDetail.getSessionOrganizerContactDetailsFromCursor(c);
        } else {
            contactDetails = ContactDetail.getContactDetailsFromCursor(c);
        }
		
		if (contactDetails == null){
			return;
		}
		
		for(KeyValue keyType : contactElements) {			
			switch(keyType) {
			case EMAIL:
				if (contactDetails.getEmail() != null) {
					for(Email email : contactDetails.getEmail()) {
						addKeyValueType(email.getAddress(), KeyValue.EMAIL);
					}
				}
				break;
			// A phone counts as fax when its type contains "fax" (case-sensitive). PHONE takes all
			// the rest, including a null type. For example, "work fax" becomes FAX, but "Fax"
			// becomes PHONE.
			case FAX:
				if (contactDetails.getPhones() != null) {
					for(Phone phone: contactDetails.getPhones()) {
						if (phone.getType() != null && phone.getType().contains("fax")) {
							addKeyValueType(phone.getNumber(), KeyValue.FAX);
						}
					}
				}
				break;
			case PHONE:
				if (contactDetails.getPhones() != null) {
					for(Phone phone: contactDetails.getPhones()) {
						if (phone.getType() == null) {
                            addKeyValueType(phone.getNumber(), KeyValue.PHONE);							
						} else if (!phone.getType().contains("fax")) {
							addKeyValueType(phone.getNumber(), KeyValue.PHONE);
						}						
					}
				}
				break;
				
			case WEBSITE:
				if (contactDetails.getWebSites() != null) {
					for(String link: contactDetails.getWebSites()) {
						addKeyValueType(link, KeyValue.WEBSITE);
					}					
				}
				break;
			case ADDRESS:
				// The address text is assembled by Utils from the whole ContactDetail and kept
				// only if non-empty.
				String address = Utils.getContactAddress(contactDetails);				
				if (!TextUtils.isEmpty(address)) {
					addKeyValueType(address, KeyValue.ADDRESS);
				}
				break;
			case XING:
				String xing = contactDetails.getXing();				
				if (!TextUtils.isEmpty(xing)) {
					addKeyValueType(xing, KeyValue.XING);
				}
				break;
			case LINKEDIN:
				String linkedin = contactDetails.getLinkedin();				
				if (!TextUtils.isEmpty(linkedin)) {
					addKeyValueType(linkedin, KeyValue.LINKEDIN);
				}
				break;
			case TWITTER:
				String twitter = contactDetails.getTwitter();				
				if (!TextUtils.isEmpty(twitter)) {
					addKeyValueType(twitter, KeyValue.TWITTER);
				}
				break;
            case COMPANY:
                String company = contactDetails.getCompanyOrFullName();
                if (!TextUtils.isEmpty(company)) {
                    addKeyValueType(company, KeyValue.COMPANY);
                }
                break;
			default:	
				break;
			}
		}		
	}
	
	/**
	 * Reads entity and uuid from meglink at call time. Null or empty values are dropped here, so
	 * the email, phone and website loops need no check of their own.
	 */
	private void addKeyValueType(String value, KeyValue type) {		
        ContactDetailItem keyValue = new ContactDetailItem();
		
		keyValue.value = value;
		keyValue.entity = MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
		keyValue.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		keyValue.type = type;
		
		if (!TextUtils.isEmpty(keyValue.value)) {
			addElement(keyValue);
		}
	}

	/**
	 * Notifies after each single add, so the list refreshes once per row.
	 */
	private void addElement(ContactDetailItem keyValueElement) {
		elements.add(keyValueElement);
		notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View view) {
        // Unboxes the position that getView stored as the view's tag.
        int viewPosition = (Integer) view.getTag();
		getOnClickListenersManager().onListChildClickListener(this, viewPosition);
	}
	
	/**
	 * Resolves an attribute of the MEGAppDetail styleable, through the current context's theme, to
	 * a resource id.
	 */
	private int getResource(int resource) {
		return StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, resource);
	}

}
