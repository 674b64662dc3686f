package com.meldavo.database;

import java.util.Vector;

/**
 * One phone number of a contact and its type. The phone column holds comma separated entries,
 * each either a bare number or "type:number", e.g. "phone:+49 30 1234, fax:+49 30 1235". A fax
 * number's type contains "fax"; a bare number has no type.
 */
public class Phone
{
    private String number;
    private String type;

    private Phone(String number, String type)
    {
        this.number = number;
        this.type = type;
    }

    public String getNumber()
    {
        return number;
    }

    /**
     * The type as written (e.g. "phone", "mobile", "fax"), or null when the entry had none.
     */
    public String getType()
    {
        return type;
    }

    /**
     * The numbers of a phone column, in order; empty entries are skipped and null gives an
     * empty vector.
     */
    public static Vector<Phone> getPhoneVector(String phones)
    {
        Vector<Phone> phoneVector = new Vector<Phone>();

        for (String entry : DatabaseUtils.getVectorFromCommaSeparatedString(phones))
        {
            String type = null;
            String number = entry;
            int separator = entry.indexOf(':');

            if (separator >= 0)
            {
                type = entry.substring(0, separator).trim();
                number = entry.substring(separator + 1).trim();

                if (type.length() == 0)
                {
                    type = null;
                }
            }

            if (number.length() > 0)
            {
                phoneVector.add(new Phone(number, type));
            }
        }

        return phoneVector;
    }
}
