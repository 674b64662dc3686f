package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.graphics.RectF;

import com.meldavo.database.generated.EntityColumns;

import java.util.Vector;

/**
 * An area marked on a map: a row of the ANNOTATION table, with the uuid of its map (MAP_LOCATION)
 * and its position, in pixels of the map's image.
 */
public class MapAnnotation
{
    /** Columns of ANNOTATION holding the area, in pixels of the map's image file. */
    private static final String X = "x";
    private static final String Y = "y";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";

    private final String uuid;
    private final String mapLocationUuid;
    private final RectF bounds;

    public MapAnnotation(String uuid, String mapLocationUuid, RectF bounds)
    {
        this.uuid = uuid;
        this.mapLocationUuid = mapLocationUuid;
        this.bounds = bounds;
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getMapLocationUuid()
    {
        return mapLocationUuid;
    }

    /** The area in the coordinates of the bitmap it is drawn on. */
    public RectF getBounds()
    {
        return bounds;
    }

    /**
     * The visible annotations of a map, with their positions multiplied by scale (the size of the
     * decoded bitmap over the size of the image file). Empty when there are none.
     */
    public static Vector<MapAnnotation> getAnnotationsForMapLocation(Context context, String mapLocationUuid, float scale)
    {
        Vector<MapAnnotation> annotations = new Vector<MapAnnotation>();
        String table = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION);
        Cursor cursor = context.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION),
                new String[] { EntityColumns.UUID, X, Y, WIDTH, HEIGHT },
                table + "." + EntityColumns.MAP_LOCATION + " = ? AND " + table + "." + EntityColumns.ACCESS + " = '1'",
                new String[] { String.valueOf(mapLocationUuid) },
                DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION));

        if (cursor == null)
        {
            return annotations;
        }

        try
        {
            while (cursor.moveToNext())
            {
                float x = cursor.getFloat(1) * scale;
                float y = cursor.getFloat(2) * scale;
                float width = cursor.getFloat(3) * scale;
                float height = cursor.getFloat(4) * scale;
                annotations.add(new MapAnnotation(cursor.getString(0), mapLocationUuid, new RectF(x, y, x + width, y + height)));
            }
        }
        finally
        {
            cursor.close();
        }

        return annotations;
    }
}
