package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.meldavo.MultiEventsApplication;

/**
 * Class that represents Db queries. Each query is characterized by alias, select part, where part and order by part.
 */
public class DBQuery
{
    /**
     * These fields are package-private, so classes in this package can read and change them
     * without the setters.
     */
    DatabaseEntityHelper.DatabaseEntityAliases alias;
    String[] selectPart;
    String wherePart;
    String orderByPart;

    public DBQuery(){

    }

    public DBQuery(DatabaseEntityHelper.DatabaseEntityAliases alias, String[] selectPart, String wherePart, String orderPart)
    {
        this.alias = alias;
        this.selectPart = selectPart;
        this.wherePart = wherePart;
        this.orderByPart = orderPart;
    }

    public DatabaseEntityHelper.DatabaseEntityAliases getAlias()
    {
        return alias;
    }

    public void setAlias(DatabaseEntityHelper.DatabaseEntityAliases alias)
    {
        this.alias = alias;
    }

    public String[] getSelectPart()
    {
        return selectPart;
    }

    public void setSelectPart(String[] selectPart)
    {
        this.selectPart = selectPart;
    }

    public String getWherePart()
    {
        return wherePart;
    }

    public void setWherePart(String wherePart)
    {
        this.wherePart = wherePart;
    }

    public String getOrderByPart()
    {
        return orderByPart;
    }

    public void setOrderByPart(String orderByPart)
    {
        this.orderByPart = orderByPart;
    }

    /**
     * Transforms current db query to cursor loader for given alias
     * @param context context
     * @return cursor loader that fetches records given managed by this query
     */
    public CursorLoader toCursorLoader(Context context)
    {
        CursorLoader cursorLoader = new CursorLoader(context);
        // A null alias falls back to the application's own content URI.
        if(alias == null){
            cursorLoader.setUri(MultiEventsApplication.getInstance().getContentURI());
        }else{
            cursorLoader.setUri(DatabaseUtils.getContentUri(alias));
        }
        cursorLoader.setProjection(selectPart);
        cursorLoader.setSelection(wherePart);
        cursorLoader.setSortOrder(orderByPart);
        return cursorLoader;
    }

    /**
     * Transforms current db query to cursor for given alias
     * @param context application context
     * @return cursor that fetches records given managed by this query
     */
    public Cursor toCursor(Context context)
    {
        // No selection arguments are passed, so wherePart must carry its values inline. The
        // resolver may return null, so callers check for null before use.
        return context.getContentResolver().query(
                DatabaseUtils.getContentUri(alias), selectPart, wherePart, null,
                orderByPart);
    }

    /**
     * Method that fetches one value using current query and transforms it to ContentValues
     *
     * @param context application context
     * @return content values for one record
     */
    public ContentValues toContentValues(Context context)
    {
        // Returns null when the query yields no row or throws. The exception is printed, not
        // rethrown. Only the first row is copied.
        ContentValues oneValue = null;
        try
        {
            Cursor c = toCursor(context);
            try
            {
                if (c != null && c.moveToFirst())
                {
                    oneValue = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(c, oneValue);
                }
            }
            finally
            {
                if (c != null) c.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return oneValue;
    }

    /**
     * Method that converts cursor to content values for only one record
     *
     * @param c record from DB
     * @return contentValues for first item
     */
    public ContentValues fromCursorToContentValues(Cursor c)
    {
        // Ignores this query's parts and reads whatever cursor it is given. The cursor is closed
        // only when it had a row, so an empty cursor stays open for the caller.
        ContentValues oneValue = null;
        try
        {
            if (c != null && c.moveToFirst())
            {
                oneValue = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(c, oneValue);
                c.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return oneValue;
    }

}
