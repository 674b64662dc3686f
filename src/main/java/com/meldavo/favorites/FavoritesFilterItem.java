package com.meldavo.favorites;

/**
 * One entry of the favorites sort spinner: the text shown and the order it selects. The
 * section column and sort order of each type come from DatabaseEntityHelper.
 */
public class FavoritesFilterItem
{
    /**
     * ALPHABETICALLY sections by first letter, CHRONOLOGICALLY sorts sessions by start time, and
     * RECOMMENDED puts recommended sessions first. Other entities sort alphabetically for every
     * type.
     */
    public enum FavoritesFilterType
    {
        ALPHABETICALLY, CHRONOLOGICALLY, RECOMMENDED
    }

    private String title;
    private FavoritesFilterType filterType;

    public FavoritesFilterItem(String title, FavoritesFilterType filterType)
    {
        this.title = title;
        this.filterType = filterType;
    }

    public String getTitle()
    {
        return title;
    }

    public FavoritesFilterType getFilterType()
    {
        return filterType;
    }

    /**
     * The title, so an ArrayAdapter shows it as the row text.
     */
    @Override
    public String toString()
    {
        return title;
    }
}
