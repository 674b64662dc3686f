package com.meldavo.database;

import java.util.Vector;

/**
 * One e-mail address of a contact. The email column holds comma separated addresses.
 */
public class Email
{
    private String address;

    public Email()
    {
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    /**
     * The addresses of an email column, in order; empty entries are skipped and null gives an
     * empty vector.
     */
    public static Vector<Email> getEmailVector(String emails)
    {
        Vector<Email> emailVector = new Vector<Email>();

        for (String address : DatabaseUtils.getVectorFromCommaSeparatedString(emails))
        {
            Email email = new Email();
            email.setAddress(address);
            emailVector.add(email);
        }

        return emailVector;
    }
}
